/*
 * Drives what chrome is visible from a few flags that callers set: barMode, enabled, pageActive
 * and landscape. That chrome is the top bar, its back and corner buttons, the reveal handle, the
 * linked bottom bar in TOPBAR_HIDE, and the system bars. applyState first hides everything through
 * hideAll and then shows only what the current mode needs, so it can be called again after any
 * flag changes. refreshLayout pairs the system-bar setup with layoutWebView's top margin.
 * onPageFinished updates the back button and, in TOPBAR_HIDE, posts the auto-hide runnable on the
 * main-thread handler; cancelAutoHide removes that runnable, and every hide path calls it.
 */
package app.webview.support;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.channel.BottomBarController;

/**
 * Manages top bar / bottom chrome visibility for each UiChromeMode.
 */
public final class ChromeUi
{
    public final Activity activity;
    public final WebView webView;
    public final FrameLayout topBar;
    public final ImageButton backButton;
    public final LinearLayout navBar;
    /**
     * Filled from the constructor's forwardButton argument.
     */
    public final ImageButton drawerToggle;
    public final ImageView logo;
    public final ImageButton topLeftButton;
    public final ImageButton topRightButton;
    /**
     * Filled from the constructor's bottomBar argument; every method here that touches it sets it
     * GONE.
     */
    public final View revealHandle;

    /**
     * Nothing here reacts to a change on its own, so applyState and refreshLayout must run after
     * it is changed for the bars, margins and system bars to follow.
     */
    public TopBarMode barMode;
    /**
     * When false, applyState leaves everything hidden, updateNavButtons and setBottomBarShown do
     * nothing, and layoutWebView keeps the top margin at 0.
     */
    public boolean enabled;
    /**
     * While false, applyState only hides the top bar and handle after hideAll, whatever the mode.
     */
    public boolean pageActive;
    /**
     * Optional; while null, the TOPBAR_HIDE bottom-bar calls have no effect.
     */
    public BottomBarController bottomBarController;
    public TextAlignment logoAlign;

    /**
     * Bound to the main looper, so hideRunnable runs on the UI thread whichever thread posts it.
     */
    public final Handler handler;
    /**
     * Posted 3 s after a page finishes in TOPBAR_HIDE; cancelAutoHide removes it again.
     */
    public final TopbarAnimator hideRunnable;

    public boolean tracking;
    public float downY;
    /**
     * Where the drag started across, so TopbarTouchListener can tell a short tap from a drag.
     */
    public float downX;

    /**
     * Set by MainActivity.applyOrientation while the screen is in landscape, where the bar stays
     * hidden.
     */
    public boolean landscape;

    public ChromeUi(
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
        this.drawerToggle = forwardButton;
        this.logo = logo;
        this.topLeftButton = topLeftButton;
        this.topRightButton = topRightButton;
        this.revealHandle = bottomBar;
        // Starts in FULLSCREEN with chrome enabled, no page active and the logo right-aligned.
        this.barMode = TopBarMode.FULLSCREEN;
        this.enabled = true;
        this.handler = new Handler(Looper.getMainLooper());
        this.hideRunnable = new TopbarAnimator(this, 0);
        this.logoAlign = TextAlignment.RIGHT;
    }

    // ── Public API ─────────────────────────────────────────────────────────

    public final void applyState()
    {
        // Starting from all-hidden means a view shown by the previous mode never survives a mode
        // change; each case below only turns on what its mode needs.
        hideAll();
        if (!this.enabled)
            return;
        if (this.landscape)
            return; // landscape keeps the bar hidden until applyOrientation restores it in portrait
        if (!this.pageActive) {
            hideChrome();
            return;
        }

        WebView viewForNav = webView;

        // FULLSCREEN shows nothing. BACK_FORWARD shows only the corner buttons that have history
        // in their direction. The TOPBAR modes show the bar with a back button that is dimmed when
        // there is no history.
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
                revealHandle.setVisibility(View.GONE);
                updateNavButtons(viewForNav);
                // Right after hideAll's setBottomBarShown(false), TOPBAR_HIDE hands the bottom bar
                // setBarShown(true, false), behind the same mode and enabled check.
                applyTopBarLayout();
                break;
            case FULLSCREEN:
                break;
        }
    }

    public final void applySystemBars()
    {
        TopBarMode mode = this.barMode;
        // TOPBAR and TOPBAR_HIDE lay the content inside visible system bars; FULLSCREEN and
        // BACK_FORWARD draw edge to edge with the bars hidden.
        if (mode != TopBarMode.FULLSCREEN && mode != TopBarMode.BACK_FORWARD) {
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), true);
            Window window = activity.getWindow();
            View decorView = activity.getWindow().getDecorView();
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
            insetsController.show(WindowInsetsCompat.Type.systemBars());
        } else {
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
            // layoutInDisplayCutoutMode exists from API 28 on, so older devices skip the cutout
            // setting and still hide the bars.
            if (Build.VERSION.SDK_INT >= 28) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
            }
            Window window = activity.getWindow();
            View decorView = activity.getWindow().getDecorView();
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
            // Hidden bars come back only as a transient overlay after a swipe from the screen
            // edge.
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            // Immersive sticky fullscreen with hidden navigation
            activity.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /**
     * Applies the system bars for the mode, then lays the WebView out against the top bar.
     */
    public final void refreshLayout()
    {
        applySystemBars();
        layoutWebView(webView);
    }

    /**
     * The web container's top margin is the top bar's height while the bar shows in TOPBAR mode,
     * and 0 otherwise (the other modes hide the bar or let it overlay the page).
     */
    public final void layoutWebView(WebView view)
    {
        // The margin goes on the WebView's parent when that parent is a View, otherwise on the
        // WebView itself; a container without margin layout params is left untouched.
        View container = view.getParent() instanceof View ? (View) view.getParent() : view;
        if (!(container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
            return;
        int top = 0;
        // Example: before the first layout pass getHeight() is 0, and a WRAP_CONTENT height (-2)
        // gives max(-2, 0) = 0, so the bar is measured unconstrained; a fixed layout height of 144
        // px becomes the margin directly.
        if (this.barMode == TopBarMode.TOPBAR && this.enabled && topBar.getVisibility() == View.VISIBLE) {
            top = topBar.getHeight();
            // Before the first layout pass the bar has no height yet, so its layout height is
            // used, or it is measured when that is not fixed.
            if (top <= 0 && topBar.getLayoutParams() != null)
                top = Math.max(topBar.getLayoutParams().height, 0);
            if (top <= 0) {
                topBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                top = topBar.getMeasuredHeight();
            }
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // Only a changed margin is written back, because setLayoutParams requests a new layout
        // pass on every call.
        if (params.topMargin != top) {
            params.topMargin = top;
            container.setLayoutParams(params);
        }
    }

    /**
     * Landscape hides the top bar and its reveal handle; the linked bottom bar follows its own
     * landscape flag. MainActivity.applyOrientation restores the bar per mode in portrait.
     */
    public final void hideForLandscape()
    {
        // Unlike hideAll, this leaves the visibility of topLeftButton and topRightButton as it is.
        cancelAutoHide();
        topBar.animate().cancel();
        topBar.setTranslationY(0.0f);
        topBar.setVisibility(View.GONE);
        revealHandle.setVisibility(View.GONE);
        layoutWebView(webView);
    }

    public final void setBottomBarShown(boolean shown)
    {
        // Outside TOPBAR_HIDE, or while disabled, the bottom bar keeps its state; shown goes in as
        // the second argument, with false first, where applyTopBarLayout passes true, false.
        if (this.barMode != TopBarMode.TOPBAR_HIDE || !this.enabled)
            return;
        BottomBarController bc = this.bottomBarController;
        if (bc != null)
            bc.setBarShown(false, shown);
    }

    public final void applyTopBarLayout()
    {
        if (this.barMode != TopBarMode.TOPBAR_HIDE || !this.enabled)
            return;
        BottomBarController bc = this.bottomBarController;
        if (bc != null)
            bc.setBarShown(true, false);
    }

    public final void onPageFinished(WebView view)
    {
        // Runs before the gates so the back button follows the new history even while the page is
        // inactive or in landscape; updateNavButtons checks enabled itself.
        updateNavButtons(view);
        if (!this.enabled || !this.pageActive)
            return;
        if (this.landscape)
            return;

        switch (barMode) {
            case TOPBAR_HIDE:
                // Cancelling first keeps a single pending hide, so after several page finishes the
                // bar hides 3 s after the latest one.
                cancelAutoHide();
                handler.postDelayed(hideRunnable, 3000L);
                break;
            case TOPBAR:
                // Re-shows the bar in case a hide path set it GONE after applyState.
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
                // Without back history the button is disabled and drawn at 35 % opacity; the
                // forward side is not changed in these modes.
                backButton.setEnabled(canBack);
                backButton.setAlpha(canBack ? 1.0f : 0.35f);
                break;
            case BACK_FORWARD:
                // Each corner button appears only while history exists in its direction; for
                // example, canGoBack true with canGoForward false shows just topLeftButton.
                topLeftButton.setVisibility(canBack ? View.VISIBLE : View.GONE);
                topRightButton.setVisibility(canForward ? View.VISIBLE : View.GONE);
                break;
        }
    }

    // ── Internals ──────────────────────────────────────────────────────────

    public final void cancelAutoHide()
    {
        // removeCallbacks drops every pending post of hideRunnable, not only the most recent one.
        handler.removeCallbacks(hideRunnable);
    }

    public final void hideAll()
    {
        cancelAutoHide();

        // Cancelling a running animation and resetting translationY keeps a half-finished slide
        // from leaving the bar offset when it is shown again.
        topBar.animate().cancel();
        topBar.setTranslationY(0.0f);
        topBar.setVisibility(View.GONE);
        topLeftButton.setVisibility(View.GONE);
        topRightButton.setVisibility(View.GONE);
        revealHandle.setVisibility(View.GONE);
        // setBottomBarShown acts only in TOPBAR_HIDE while enabled, so in the other modes the
        // bottom bar keeps its state.
        setBottomBarShown(false);
    }

    /**
     * Hides the top bar and the reveal handle but, unlike hideAll, leaves the corner buttons as
     * they are.
     */
    public final void hideChrome()
    {
        cancelAutoHide();

        topBar.animate().cancel();
        topBar.setTranslationY(0.0f);
        topBar.setVisibility(View.GONE);
        revealHandle.setVisibility(View.GONE);
        if (barMode == TopBarMode.TOPBAR_HIDE)
            setBottomBarShown(false);
    }
}
