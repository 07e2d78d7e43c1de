package app.channel;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import z.i0_2;
import z.j0_2;
import z.k0_2;

/**
 * Manages top bar / bottom chrome visibility for each UiChromeMode.
 */
public final class FullscreenController
{
    public final Activity activity;
    public final WebView webView;
    public final FrameLayout topBar;
    public final ImageButton backButton;
    public final LinearLayout navBar;
    public final ImageButton forwardButton;
    public final ImageView logo;
    public final ImageButton topLeftButton;
    public final ImageButton topRightButton;
    public final View bottomBar;

    /**
     * Picks which chrome applyMode turns on. The starting value is FULLSCREEN.
     */
    public UiChromeMode barMode;
    public boolean enabled;
    /**
     * While suspended, the chrome stays hidden even though enabled is still set.
     */
    public boolean suspended;
    public BottomBarController bottomBarController;
    public TopBarLogoAlign drawerSide;

    /**
     * The handler uses the main looper, so hideRunnable always runs on the UI thread.
     */
    public final Handler handler;
    /**
     * There is a single instance, so removeCallbacks in cancelHide finds any pending hide.
     */
    public final TopBarHideRunnable hideRunnable;

    /**
     * These two fields hold TopBarTouchListener's drag state.
     */
    public boolean touchTracking;
    public float touchStartY;

    public FullscreenController(
            Activity activity,
            WebView webView,
            FrameLayout topBar,
            ImageButton backButton,
            LinearLayout navBar,
            ImageButton forwardButton,
            ImageView logo,
            ImageButton topLeftButton,
            ImageButton topRightButton,
            View bottomBar)
    {
        this.activity = activity;
        this.webView = webView;
        this.topBar = topBar;
        this.backButton = backButton;
        this.navBar = navBar;
        this.forwardButton = forwardButton;
        this.logo = logo;
        this.topLeftButton = topLeftButton;
        this.topRightButton = topRightButton;
        this.bottomBar = bottomBar;
        this.barMode = UiChromeMode.FULLSCREEN;
        this.enabled = true;
        this.handler = new Handler(Looper.getMainLooper());
        this.hideRunnable = new TopBarHideRunnable(this, 0);
        this.drawerSide = TopBarLogoAlign.RIGHT;
    }

    // ── Public API ─────────────────────────────────────────────────────────

    public final void applyMode()
    {
        // Everything is reset first, so each mode turns on only what it needs and nothing is left
        // over from the previous mode.
        hideAll();
        if (!this.enabled)
            return;
        if (this.suspended) {
            hideChrome();
            return;
        }

        WebView viewForNav = webView;

        switch (barMode) {
            case BACK_FORWARD:
                updateNavButtons(viewForNav);
                break;
            case TOPBAR:
                topBar.setVisibility(View.VISIBLE);
                updateNavButtons(viewForNav);
                break;
            case TOPBAR_HIDE:
                topBar.setVisibility(View.VISIBLE);
                // The bottom bar starts hidden. The bottom bar controller then applies its own
                // state without animation.
                bottomBar.setVisibility(View.GONE);
                updateNavButtons(viewForNav);
                showBottomBar();
                break;
            case FULLSCREEN:
                break;
        }
    }

    public final void applySystemBars()
    {
        UiChromeMode mode = this.barMode;
        // Only FULLSCREEN and BACK_FORWARD take the immersive branch below. Every other mode takes
        // this first branch.
        if (mode != UiChromeMode.FULLSCREEN && mode != UiChromeMode.BACK_FORWARD) {
            j0.v_2.o(activity.getWindow(), true);
            Window window = activity.getWindow();
            View decorView = activity.getWindow().getDecorView();
            B0.m_2 decorWrapper = new B0.m_2(decorView);
            int sdk = Build.VERSION.SDK_INT;
            j0.j_2 insetsController;
            // The controller type depends on the SDK level: 30 and above, 26 to 29, or below 26.
            if (sdk >= 30) {
                insetsController = new k0_2(window, decorWrapper);
            } else if (sdk >= 26) {
                insetsController = new j0_2(window, decorWrapper);
            } else {
                insetsController = new i0_2(window, decorWrapper);
            }
            insetsController.r();
        } else {
            j0.v_2.o(activity.getWindow(), false);
            // On API 28 and above, the window attributes are changed and then written back with
            // setAttributes so the change takes effect.
            if (Build.VERSION.SDK_INT >= 28) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                A.b_2.n(attributes);
                window.setAttributes(attributes);
            }
            Window window = activity.getWindow();
            View decorView = activity.getWindow().getDecorView();
            B0.m_2 decorWrapper = new B0.m_2(decorView);
            int sdk = Build.VERSION.SDK_INT;
            j0.j_2 insetsController;
            if (sdk >= 30) {
                insetsController = new k0_2(window, decorWrapper);
            } else if (sdk >= 26) {
                insetsController = new j0_2(window, decorWrapper);
            } else {
                insetsController = new i0_2(window, decorWrapper);
            }
            insetsController.q();
            insetsController.m();
            // Immersive sticky fullscreen with hidden navigation
            activity.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    public final void setBottomBarShown(boolean shown)
    {
        // Does nothing outside TOPBAR_HIDE, when disabled, or when no controller is set. The
        // argument is passed on as the animated flag, and the request is always to hide.
        if (this.barMode != UiChromeMode.TOPBAR_HIDE || !this.enabled)
            return;
        BottomBarController bc = this.bottomBarController;
        if (bc != null)
            bc.setBarShown(false, shown);
    }

    public final void showBottomBar()
    {
        // Under the same gate, this shows the bottom bar at once, without animation.
        if (this.barMode != UiChromeMode.TOPBAR_HIDE || !this.enabled)
            return;
        BottomBarController bc = this.bottomBarController;
        if (bc != null)
            bc.setBarShown(true, false);
    }

    public final void onPageFinished(WebView view)
    {
        // Nav buttons are refreshed before the state check, so suspension does not skip the
        // refresh.
        updateNavButtons(view);
        if (!this.enabled || this.suspended)
            return;

        switch (barMode) {
            case TOPBAR_HIDE:
                // Any pending hide is cancelled first, so repeated page loads leave one hide, 3
                // seconds after the latest load.
                cancelHide();
                handler.postDelayed(hideRunnable, 3000L);
                break;
            case TOPBAR:
                topBar.setVisibility(View.VISIBLE);
                break;
            case FULLSCREEN:
            case BACK_FORWARD:
                break;
        }
    }

    public final void updateNavButtons(WebView view)
    {
        if (!this.enabled)
            return;

        boolean canBack = view.canGoBack();
        boolean canForward = view.canGoForward();

        switch (barMode) {
            case FULLSCREEN:
                break;
            case TOPBAR:
            case TOPBAR_HIDE:
                backButton.setEnabled(canBack);
                // A disabled back button is drawn at 35% opacity.
                backButton.setAlpha(canBack ? 1.0f : 0.35f);
                break;
            case BACK_FORWARD:
                // Each corner button shows only while its direction has history.
                topLeftButton.setVisibility(canBack ? View.VISIBLE : View.GONE);
                topRightButton.setVisibility(canForward ? View.VISIBLE : View.GONE);
                break;
        }
    }

    // ── Internals ──────────────────────────────────────────────────────────

    public final void cancelHide()
    {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Unlike hideChrome, this also hides the corner buttons and always asks the bottom bar to
     * hide.
     */
    public final void hideAll()
    {
        cancelHide();

        topBar.animate().cancel();
        // The offset is cleared so a cancelled slide does not leave the bar shifted the next time
        // it is shown.
        topBar.setTranslationY(0.0f);
        topBar.setVisibility(View.GONE);
        topLeftButton.setVisibility(View.GONE);
        topRightButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        setBottomBarShown(false);
    }

    public final void hideChrome()
    {
        cancelHide();

        topBar.animate().cancel();
        topBar.setTranslationY(0.0f);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if (barMode == UiChromeMode.TOPBAR_HIDE)
            setBottomBarShown(false);
    }
}
