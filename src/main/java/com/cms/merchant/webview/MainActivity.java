/*
 * Hosts one WebView that loads a channel's start URL and fallback URLs, with a top chrome bar, a
 * bottom navigation bar and a side drawer built from the channel config. onCreate builds the UI,
 * reads the config and installs the WebView clients and the JavaScript bridge, then either
 * restores saved history or starts the load sequence through startLoad. Each load raises
 * loadSerial and posts a timeout. tryNextUrl walks the URL list in at most two rounds,
 * retryWithRescue reloads in rescue mode, switchToRescue finishes a load, and showErrorPage ends
 * the sequence by cancelling every timer. The shared flags showingError, loading, loadMode and
 * rescueActive gate each step, so callbacks that arrive after an error page or a finished load are
 * ignored.
 */
package com.cms.merchant.webview;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import core.AppSetup;
import core.Utils;

import media.MediaResultCallback;

import overlay.CountdownRunnable;
import overlay.LoadingOverlay;

import app.webview.support.BackPressHandler;
import app.webview.support.BottomBarMode;
import app.channel.BottomBarController;
import app.webview.support.ChannelConfig;
import support.ChromeClickListener;
import app.webview.support.ChromeUi;
import app.channel.ExternalDownloadListener;
import app.webview.support.DrawerAlign;
import support.DrawerClickListener;
import app.channel.DrawerHideRunnable;
import app.channel.NavDrawer;
import app.channel.MaterialIcons;
import app.webview.support.ItemClickListener;
import app.webview.support.ListItem;
import app.webview.support.LoadMode;
import app.channel.TaskRunnable;
import app.webview.support.PageChromeClient;
import app.webview.support.PageWebViewClient;
import app.webview.support.HttpClientProvider;
import app.webview.support.ResetWebViewTask;
import app.webview.support.RescueRunnable;
import app.webview.support.TextAlignment;
import app.webview.support.TimeoutRunnable;
import app.webview.support.TopBarMode;
import app.webview.support.TopbarTouchListener;
import app.webview.support.WebChromeHandler;
import app.webview.support.ActivityStateSupplier;
import app.webview.support.WebViewEventHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class MainActivity extends AppCompatActivity {
    /**
     * Static, so it outlives a single activity instance within the process. onCreate shows the
     * default error and skips loading when it is above 2, and switchToRescue resets it to 0 once a
     * load completes.
     */
    public static int startFailures;
    /**
     * Static switch that onCreate combines with the channel's rescueSupported flag to set the
     * initial rescueActive.
     */
    public static boolean rescueEnabled;

    /**
     * Stays null when the config could not be loaded, so every method that reads it checks for
     * null first.
     */
    public ChannelConfig config;

    public WebView webView;

    public FrameLayout webContainer;
    public LoadingOverlay loadingOverlay;

    public ChromeUi chromeUi;
    public BottomBarController bottomBarUi;
    public NavDrawer drawerUi;

    /**
     * All timeouts and the pending load are posted on this main-thread handler, which is why the
     * cancel methods can remove them with removeCallbacks.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public PageWebViewClient webClient;

    /**
     * Position in the list returned by urlList. onCreate resets it to 0 and tryNextUrl advances
     * it.
     */
    public int urlIndex;
    /**
     * Counts passes over the URL list. It starts at 1, and tryNextUrl allows one more full pass
     * before it shows the error page.
     */
    public int retryRound = 1;
    /**
     * Holds the loadSerial for which handleNavigation already started bridge handling. -1 means
     * none yet for the current load, and startLoad resets it to -1.
     */
    public int lastLoadId = -1;
    /**
     * Incremented by every startLoad and handed to TimeoutRunnable and RescueRunnable, so each
     * task carries the number of the load it was created for.
     */
    public int loadSerial;

    /**
     * Sticky rescue flag. Once set, tryNextUrl keeps choosing RESCUE mode for later loads.
     * showErrorPage with the reset button clears it.
     */
    public boolean rescueActive;
    public boolean showingError;
    /**
     * When true, handleNavigation completes a RESCUE-mode load as soon as an http(s) navigation is
     * seen, instead of starting a RescueRunnable.
     */
    public boolean rescueOnRedirect;
    /**
     * True from startLoad until the load completes, fails over or errors. tryNextUrl ignores calls
     * while it is true, and switchToRescue and handleNavigation ignore calls while it is false.
     */
    public boolean loading;
    public LoadMode loadMode = LoadMode.NORMAL;
    /**
     * Regenerated for every load and written into the injected script as TOKEN. It is volatile so
     * a write here is visible to reads on other threads.
     */
    public volatile String pageToken = "";
    /**
     * Set by injectNativeBridge: false for non-http(s) pages, otherwise the channel's verdict for
     * the host checked in rescue context.
     */
    public volatile boolean hostAllowed;

    public View customView;
    /**
     * Kept together with customView, so the fullscreen view and its callback are always replaced
     * as a pair.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueCallback fileChooserCallback;
    /**
     * A WebView taken out of service but still attached to webContainer. destroyRetiredWebView
     * detaches and destroys it.
     */
    public WebView retiredWebView;

    public TimeoutRunnable normalTimeout;
    public TimeoutRunnable rescueTimeout;
    /**
     * Set only by handleNavigation. Every startLoad, error page and completion clears it through
     * cancelPendingLoad.
     */
    public RescueRunnable pendingLoad;

    /**
     * Created in the field initializer so the registration happens during construction; the
     * activity result API requires that before the activity is started.
     */
    public final ActivityResultLauncher requestMediaLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new MediaResultCallback(this)
    );

    /**
     * Resolves a drawer or bottom-bar item's link and either opens it in another app (target
     * "_blank") or loads it in the WebView. An empty or absolute link passes through unchanged;
     * only a link beginning with "/" gets an origin joined in front. If neither the current page
     * nor the start URL yields an origin, the bare path is used as it is.
     */
    public static final void openNavItem(MainActivity activity, ListItem item, ChannelConfig channel) {
        String itemUrl = item.url;
        WebView wv = activity.webView;
        String currentUrl = wv.getUrl();
        String startUrl = ChannelConfig.normalizeUrl(channel.startUrl);
        String target = StringsKt.trim((CharSequence) itemUrl).toString();
        // Root-relative item links are resolved against the current page, or the start page when none is loaded.
        if (target.length() != 0 && StringsKt.startsWith(target, "/", false)) {
            String origin = Utils.originOf(currentUrl);
            if (origin == null) {
                origin = Utils.originOf(startUrl);
            }
            if (origin != null) {
                target = StringsKt.trimEnd(origin, '/') + target;
            }
        }
        // startActivity fails when no app can handle the link. The throwable is reported through
        // captureFailure and swallowed, so tapping the item leaves the WebView unchanged.
        if (StringsKt.equals(item.target, "_blank", false)) {
            try {
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(target)).addFlags(268435456));
            } catch (Throwable error) {
                Utils.captureFailure(error);
            }
        } else {
            activity.webView.loadUrl(target);
        }
    }

    /**
     * Built from the normalized start URL followed by the channel's fallback URLs. It is rebuilt
     * on every call, and urlIndex always indexes into this list.
     */
    public static ArrayList urlList(ChannelConfig channel) {
        return (ArrayList) CollectionsKt.plus((Collection) CollectionsKt.listOf(ChannelConfig.normalizeUrl(channel.startUrl)), (Iterable) channel.fallbackPathPrefixes());
    }

    /**
     * Passes true for showResetButton, so the generic network error also drops rescue state for
     * the next attempt.
     */
    public final void showDefaultError() {
        String message = getString(R.string.network_error_body);
        showErrorPage(message, true);
    }

    /**
     * Shows a page's fullscreen view on top of the WebView, or with a null view restores the
     * WebView and re-lays out the chrome. The previous custom view is always removed first, so at
     * most one is attached. If the container is missing the method returns before storing the view
     * or callback.
     */
    public final void setFullscreenView(View view, WebChromeClient.CustomViewCallback callback) {
        ViewGroup container = (FrameLayout) findViewById(R.id.custom_view_container);
        if (container == null) {
            return;
        }
        View previous = customView;
        if (previous != null) {
            container.removeView(previous);
        }
        customView = view;
        customViewCallback = callback;
        if (view == null) {
            WebView wv = this.webView;
            if (wv != null) {
                wv.setVisibility(View.VISIBLE);
            }
            ChromeUi chrome = chromeUi;
            if (chrome != null) {
                chrome.refreshLayout();
            }
            return;
        }
        // Paints the fullscreen view's background opaque, so the hidden page cannot show through
        // its transparent areas.
        view.setBackgroundColor(-16777216);
        container.addView(view, new FrameLayout.LayoutParams(-1, -1));
        this.webView.setVisibility(View.GONE);
    }

    /**
     * Ends the load sequence. All three timers are cancelled before anything else, so no pending
     * timeout or rescue task can start another load over the error page. Setting showingError then
     * turns startLoad, tryNextUrl, retryWithRescue, switchToRescue and handleNavigation into
     * no-ops. Only onCreate's restore or fresh-load path clears the flag again.
     */
    public final void showErrorPage(String message, boolean showResetButton) {
        cancelNormalTimeout();
        cancelRescueTimeout();
        cancelPendingLoad();
        LoadingOverlay overlay = loadingOverlay;
        if (overlay != null) {
            overlay.hide();
        }
        showingError = true;
        loading = false;
        ChromeUi chrome = chromeUi;
        if (chrome != null) {
            chrome.pageActive = false;
            chrome.cancelAutoHide();
            chrome.hideChrome();
        }
        // Config errors pass false and keep the rescue flags. Network errors pass true and clear
        // both the activity's rescueActive and the client's rescueContext.
        if (showResetButton) {
            rescueActive = false;
            PageWebViewClient wc = webClient;
            if (wc != null) {
                wc.rescueContext = false;
            }
        }
        String escaped = StringsKt.replace(StringsKt.replace(StringsKt.replace(message, "&", "&amp;", false), "<", "&lt;", false), ">", "&gt;", false);
        String html = StringsKt.trimIndent("\n      <!DOCTYPE html><html><head><meta charset=\"utf-8\"/>\n      <meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>\n      <style>body{font-family:sans-serif;background:#111;color:#eee;display:flex;align-items:center;justify-content:center;min-height:100vh;margin:0;padding:1.5rem;text-align:center;}</style>\n      </head><body><p>" + escaped + "</p></body></html>\n      ");
        WebView wv = this.webView;
        // Loaded as data with a null base URL, so the error page has no http(s) URL.
        // injectNativeBridge's scheme check would skip such a page.
        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Re-lays out the top bar only when the landscape state actually flips while a page is active.
     * Landscape hides the bar. Portrait restores it according to the TopBarMode ordinal, and
     * ordinal 3 also restarts the auto-hide timer so the bar hides again after 3000 ms. The bottom
     * bar is reset on every call.
     */
    public final void applyOrientation(Configuration cfg) {
        ChromeUi chrome = chromeUi;
        // Returns until onCreate has built both bars, because configuration callbacks can arrive
        // earlier.
        if (chrome == null || bottomBarUi == null) {
            return;
        }
        // Configuration.ORIENTATION_LANDSCAPE is 2; every other orientation value counts as
        // portrait here.
        boolean land = cfg.orientation == 2;
        if (chrome.landscape != land) {
            chrome.landscape = land;
            boolean isLoadingPage = chrome.pageActive;
            if (isLoadingPage) {
                if (land) {
                    chrome.hideForLandscape();
                } else {
                    int mode = chrome.barMode.ordinal();
                    WebView topWebView = chrome.webView;
                    if (mode == 1) {
                        chrome.layoutWebView(topWebView);
                    } else if (mode == 2) {
                        View chromeBar = chrome.topBar;
                        chromeBar.setTranslationY(0.0f);
                        chromeBar.setVisibility(View.VISIBLE);
                        chrome.layoutWebView(topWebView);
                    } else if (mode == 3) {
                        View chromeBar = chrome.topBar;
                        chromeBar.setTranslationY(0.0f);
                        chromeBar.setVisibility(View.VISIBLE);
                        chrome.revealHandle.setVisibility(View.GONE);
                        chrome.layoutWebView(topWebView);
                        chrome.applyTopBarLayout();
                        chrome.updateNavButtons(topWebView);
                        chrome.cancelAutoHide();
                        chrome.handler.postDelayed(chrome.hideRunnable, 3000L);
                    }

                }
            }
        }
        // Any running slide animation is cancelled and the bar's offset reset, so a rotation never
        // leaves the bottom bar partly hidden.
        BottomBarController bar = bottomBarUi;
        bar.pinned = land;
        View bottomBarView = bar.bar;
        bottomBarView.animate().cancel();
        bottomBarView.setTranslationY(0.0f);
        bar.refresh();
    }

    /**
     * The client's rescueContext is true only when rescue is active or the current load runs in
     * RESCUE mode, and the channel supports rescue. Every change to rescueActive or loadMode is
     * followed by a call here to keep the client in step.
     */
    public final void updateRescueFlag() {
        PageWebViewClient wc = webClient;
        if (wc != null) {
            boolean ctx = false;
            if (!rescueActive && loadMode != LoadMode.RESCUE) {
                ctx = false;
            } else {
                ChannelConfig channel = config;
                if (channel != null) {
                    ctx = channel.rescueSupported;
                } else {
                    ctx = false;
                }
            }
            wc.rescueContext = ctx;
        }
    }

    public final void updateNavForUrl(String url) {
        ChannelConfig channel = config;
        if (channel == null) {
            return;
        }
        String host = "";
        if (url != null) {
            String host2 = Uri.parse(url).getHost();
            host = host2 != null ? host2.toLowerCase(Locale.ROOT) : null;
            if (host == null) {
                host = "";
            }
        }
        String loweredHost = host.toLowerCase(Locale.ROOT);
        String trimmed = StringsKt.trim((CharSequence) loweredHost).toString();
        boolean isRegMem = false;
        if (trimmed.length() != 0 && StringsKt.startsWith(trimmed, "mem.", false)) {
            isRegMem = channel.knownHosts.contains(trimmed);
        }
        BottomBarController bar = bottomBarUi;
        if (bar != null) {
            bar.suppressed = isRegMem;
            bar.refresh();
        }
        NavDrawer drawer = drawerUi;
        if (drawer != null) {
            drawer.showHidden = isRegMem;
            drawer.render();
        }
    }

    /**
     * Re-applies orientation first, because applyOrientation may change bar visibility that
     * refreshLayout then measures.
     */
    @Override
    public final void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
        applyOrientation(cfg);
        ChromeUi chrome = chromeUi;
        if (chrome != null) {
            chrome.refreshLayout();
        }
    }

    /**
     * The order matters. Views and UI wrappers are built first, then the config is read; a failure
     * there shows an error and returns before any client or bridge is installed. Next the chrome,
     * drawer and bottom bar are styled from the config, the WebView clients, download listener and
     * JavaScript interface are attached, and finally a saved page is restored or a fresh load
     * sequence starts.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        View containerFrame = findViewById(R.id.web_container);
        webContainer = (FrameLayout) containerFrame;
        // Reuse a prewarmed WebView when one is waiting, moving it onto this activity.
        WebView wv = AppSetup.prewarmedWebView;
        // The shared slot is cleared at once, so the same prewarmed WebView can never be taken by
        // a second activity.
        AppSetup.prewarmedWebView = null;
        AppSetup.prewarmConsumed = true;
        if (wv != null) {
            Context ctx = wv.getContext();
            // Points the wrapped context at this activity while it hosts the WebView. onDestroy
            // points it back to the application context.
            if (ctx instanceof MutableContextWrapper) {
                ((MutableContextWrapper) ctx).setBaseContext(this);
            }
            ViewParent vp = wv.getParent();
            ViewGroup vg = vp instanceof ViewGroup ? (ViewGroup) vp : null;
            // A view can have only one parent, so the WebView is detached from wherever it was
            // prewarmed before it is added to webContainer.
            if (vg != null) {
                vg.removeView(wv);
            }
        } else {
            wv = new WebView(this);
        }
        webView = wv;
        ViewGroup wc = webContainer;
        wc.addView(wv, new FrameLayout.LayoutParams(-1, -1));

        // ....  Loading Overlay View.................................
        View loadingRoot = findViewById(R.id.loading_overlay);
        View loadingTitleTv = findViewById(R.id.loading_title);
        TextView loadingTitle = (TextView) loadingTitleTv;
        View loadingCountTv = findViewById(R.id.loading_count);
        TextView loadingCount = (TextView) loadingCountTv;
        loadingOverlay = new LoadingOverlay(loadingRoot, loadingTitle, loadingCount);

        // ....  Top Chrome Bar UI Wrapper.................................
        WebView chromeWebView = webView;
        View chromeLayoutFrame = findViewById(R.id.chrome_layout);
        FrameLayout chromeLayout = (FrameLayout) chromeLayoutFrame;
        View chromeScroll = findViewById(R.id.chrome_scroll);
        ImageButton topbarUp = (ImageButton) chromeScroll;
        View chromeBrandRow = findViewById(R.id.chrome_brand_row);
        LinearLayout brandRow = (LinearLayout) chromeBrandRow;
        View drawerToggleBtn = findViewById(R.id.drawer_toggle);
        ImageButton drawerToggle = (ImageButton) drawerToggleBtn;
        View logoTitleTv = findViewById(R.id.chrome_logo_title);
        ImageView logoTitle = (ImageView) logoTitleTv;
        View chromeBackBtn = findViewById(R.id.chrome_back);
        ImageButton topbarBack = (ImageButton) chromeBackBtn;
        View chromeForwardBtn = findViewById(R.id.chrome_forward);
        ImageButton topbarForward = (ImageButton) chromeForwardBtn;
        View chromeReloadBtn = findViewById(R.id.chrome_reload);
        ChromeUi chrome = new ChromeUi(this, chromeWebView, chromeLayout, topbarUp, brandRow, drawerToggle, logoTitle, topbarBack, topbarForward, chromeReloadBtn);
        chromeUi = chrome;

        // ....  Bottom Navigation Bar UI Wrapper.................................
        View bottomBarFrame = findViewById(R.id.bottom_bar);
        bottomBarUi = new BottomBarController(this, (LinearLayout) bottomBarFrame);

        // ....  Hamburger Slide-Out Drawer UI Wrapper.................................
        View drawerRoot = findViewById(R.id.drawer_root);
        View drawerBackdrop = findViewById(R.id.drawer_backdrop);
        View drawerLogoIv = findViewById(R.id.drawer_logo);
        ImageView drawerLogo = (ImageView) drawerLogoIv;
        View drawerPanelRoot = findViewById(R.id.drawer_panel);
        LinearLayout drawerPanel = (LinearLayout) drawerPanelRoot;
        View drawerToggleView = findViewById(R.id.drawer_toggle);
        // Looks up the same drawer_toggle view that ChromeUi received, so the chrome and the
        // drawer share one toggle button.
        drawerUi = new NavDrawer(this, drawerRoot, drawerBackdrop, drawerLogo, drawerPanel, (ImageButton) drawerToggleView);
        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this));

        // ....  Parse Host Config.................................
        ChannelConfig channelLoader = AppSetup.loadConfig(this);
        config = channelLoader;
        // A missing config and the "invalid.local" domain both show the not-configured page with
        // showResetButton false and stop here. The WebView then gets no clients, no bridge and no
        // load.
        if (channelLoader == null) {
            String sorry = getString(R.string.channel_not_configured_body);
            showErrorPage(sorry, false);
            return;
        }
        if ("invalid.local".equals(channelLoader.primaryHost)) {
            String sorry2 = getString(R.string.channel_not_configured_body);
            showErrorPage(sorry2, false);
            return;
        }
        ChromeUi webChrome = chromeUi;
        TopBarMode mode = channelLoader.topBarMode;
        TextAlignment align = channelLoader.logoAlign;
        webChrome.barMode = mode;
        webChrome.logoAlign = align;
        // Back and scroll-up share a listener of kind 0, and forward gets kind 1.
        ChromeClickListener handler = new ChromeClickListener(webChrome, 0);
        webChrome.backButton.setOnClickListener(handler);
        webChrome.topLeftButton.setOnClickListener(handler);
        ChromeClickListener handler2 = new ChromeClickListener(webChrome, 1);
        webChrome.topRightButton.setOnClickListener(handler2);
        TopbarTouchListener listener = new TopbarTouchListener(webChrome);
        webChrome.revealHandle.setOnTouchListener(listener);
        webChrome.refreshLayout();
        webChrome.applyState();

        // Hamburger Drawer Configurations
        DrawerAlign drawerAlign = channelLoader.drawerAlign;
        boolean hasDrawer = drawerAlign != DrawerAlign.NONE;
        int tabColor = AppSetup.parseColor(channelLoader.barColor, "#0a1957");
        int textColor = AppSetup.parseColor(channelLoader.textColor, "#ffffff");
        ChromeUi chromeUiRef = chromeUi;
        chromeUiRef.topBar.setBackgroundColor(tabColor);
        ColorStateList tint = ColorStateList.valueOf(textColor);
        // The parsed text color tints all four top-bar buttons, so they stay readable on the
        // parsed bar color used below.
        ImageViewCompat.setImageTintList(chromeUiRef.backButton, tint);
        ImageViewCompat.setImageTintList(chromeUiRef.drawerToggle, tint);
        ImageViewCompat.setImageTintList(chromeUiRef.topLeftButton, tint);
        ImageViewCompat.setImageTintList(chromeUiRef.topRightButton, tint);
        NavDrawer drawerUiRef = drawerUi;
        WebViewEventHandler drawerClickListener = new WebViewEventHandler(this, 0, channelLoader);
        List navItems = channelLoader.navItems;
        drawerUiRef.textColor = textColor;
        View drawerSheet = drawerUiRef.drawerView;
        drawerSheet.setBackgroundColor(tabColor);
        boolean drawerEnabled = drawerAlign != DrawerAlign.NONE;
        drawerUiRef.enabled = drawerEnabled;
        drawerUiRef.open = false;
        View drawerOverlay = drawerUiRef.scrim;
        // A disabled drawer hides both the sheet and its overlay and drops any rendered items, so
        // no stale entries stay clickable.
        if (!drawerEnabled) {
            drawerSheet.setVisibility(View.GONE);
            drawerOverlay.setVisibility(View.GONE);
            drawerUiRef.itemContainer.removeAllViews();
        } else {
            drawerUiRef.logo.setVisibility(View.GONE);
            drawerUiRef.items = navItems;
            drawerUiRef.itemClickListener = drawerClickListener;
            drawerUiRef.showHidden = false;
            drawerUiRef.render();
            DrawerClickListener toggleClick = new DrawerClickListener(drawerUiRef, 0);
            drawerUiRef.closeButton.setOnClickListener(toggleClick);
            drawerOverlay.setOnClickListener(new DrawerClickListener(drawerUiRef, 1));
            // Deferred with post, so the task runs on a later pass of the message loop, after this
            // onCreate finishes.
            drawerSheet.post(new DrawerHideRunnable(drawerUiRef, 0));
        }
        ChromeUi chromeUiRef2 = chromeUi;
        TextAlignment logoAlign = chromeUiRef2.logoAlign;
        Context activity = chromeUiRef2.activity;
        LinearLayout brandRow2 = chromeUiRef2.navBar;
        View drawerToggle2 = chromeUiRef2.drawerToggle;
        ImageView logoTitle2 = chromeUiRef2.logo;
        ViewGroup.LayoutParams layoutParams = brandRow2.getLayoutParams();
        FrameLayout.LayoutParams brandParams = null;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            brandParams = (FrameLayout.LayoutParams) layoutParams;
        }
        // The brand row is only rearranged when it sits in a FrameLayout, since gravity and start
        // margin are set on FrameLayout params.
        if (brandParams != null) {
            if (hasDrawer && drawerAlign != DrawerAlign.NONE) {
                drawerToggle2.setVisibility(View.VISIBLE);
                // Each case detaches the toggle and the logo before re-adding them, because
                // addView rejects a child that still has a parent. Ordinal 1 puts the toggle
                // before the logo with gravity 8388627 and a 44 dp start margin. Ordinals 2 and 3
                // put the logo first with no margin and use gravity 17 and 8388629.
                int mode2 = drawerAlign.ordinal();
                if (mode2 == 1) {
                    Utils.detachFromParent(drawerToggle2);
                    Utils.detachFromParent(logoTitle2);
                    brandRow2.addView(drawerToggle2);
                    brandRow2.addView(logoTitle2);
                    brandParams.gravity = 8388627;
                    brandParams.setMarginStart((int) (44 * activity.getResources().getDisplayMetrics().density));
                } else if (mode2 == 2) {
                    Utils.detachFromParent(drawerToggle2);
                    Utils.detachFromParent(logoTitle2);
                    brandRow2.addView(logoTitle2);
                    brandRow2.addView(drawerToggle2);
                    brandParams.gravity = 17;
                    brandParams.setMarginStart(0);
                } else if (mode2 == 3) {
                    Utils.detachFromParent(drawerToggle2);
                    Utils.detachFromParent(logoTitle2);
                    brandRow2.addView(logoTitle2);
                    brandRow2.addView(drawerToggle2);
                    brandParams.gravity = 8388629;
                    brandParams.setMarginStart(0);
                }

                brandRow2.setLayoutParams(brandParams);
            } else {
                int gravity = 8388627;
                drawerToggle2.setVisibility(View.GONE);
                Utils.detachFromParent(drawerToggle2);
                Utils.detachFromParent(logoTitle2);
                brandRow2.addView(logoTitle2);
                // Without a drawer only the logo is added. Logo ordinal 0 keeps gravity 8388627, 1
                // uses 17 and 2 uses 8388629, and any other ordinal throws.
                int mode3 = logoAlign.ordinal();
                if (mode3 != 0) {
                    if (mode3 == 1) {
                        gravity = 17;
                    } else if (mode3 == 2) {
                        gravity = 8388629;
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                }
                brandParams.gravity = gravity;
                // 44 dp is converted to pixels with the display density, and only a LEFT logo gets
                // it. For example density 2.75 gives 121 px.
                brandParams.setMarginStart(logoAlign == TextAlignment.LEFT ? (int) (44 * activity.getResources().getDisplayMetrics().density) : 0);
                brandRow2.setLayoutParams(brandParams);
            }
        }

        // ....  Bottom Navigation Bar Items.................................
        BottomBarController bottomBarUiRef = bottomBarUi;
        WebViewEventHandler bottomClickListener = new WebViewEventHandler(this, 1, channelLoader);
        BottomBarMode bottomMode = channelLoader.bottomBarMode;
        List bottomItems = channelLoader.bottomItems;
        bottomBarUiRef.textColor = textColor;
        // A member-only bar starts with its items disallowed; updateNavForUrl enables them once a
        // member host is loaded.
        bottomBarUiRef.active = channelLoader.memberOnlyBar;
        bottomBarUiRef.suppressed = false;
        LinearLayout bar = bottomBarUiRef.bar;
        bar.setBackgroundColor(tabColor);
        bar.removeAllViews();
        // The bar is enabled only when its mode is not NONE and there is at least one item;
        // otherwise it is set to GONE with no cells.
        bottomBarUiRef.enabled = bottomMode != BottomBarMode.NONE && !bottomItems.isEmpty();
        bottomBarUiRef.shown = true;
        bar.animate().cancel();
        bar.setTranslationY(0.0f);
        if (!bottomBarUiRef.enabled) {
            bar.setVisibility(View.GONE);
        } else {
            Activity barActivity = bottomBarUiRef.activity;
            // Each item becomes a clickable vertical cell with width 0 and weight 1, so n items
            // share the bar width equally: with 4 items each gets a quarter. The icon text view is
            // added only when the item's icon string is non-empty, and the label is always added.
            for (ListItem item : (List<ListItem>) bottomItems) {
                LinearLayout cell = new LinearLayout(barActivity);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(17);
                cell.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
                cell.setPadding(4, 6, 4, 6);
                cell.setClickable(true);
                cell.setFocusable(true);
                cell.setOnClickListener(new ItemClickListener(bottomClickListener, item));
                if (item.icon.length() > 0) {
                    TextView iconView = new TextView(barActivity);
                    iconView.setText(MaterialIcons.toKnownIconName(item.icon));
                    Typeface typeface = MaterialIcons.loadIconTypeface(barActivity);
                    if (typeface != null) {
                        iconView.setTypeface(typeface);
                    }
                    iconView.setTextColor(bottomBarUiRef.textColor);
                    iconView.setTextSize(2, 22.0f);
                    iconView.setGravity(17);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
                    iconParams.gravity = 1;
                    iconView.setLayoutParams(iconParams);
                    cell.addView(iconView);
                }
                TextView labelView = new TextView(barActivity);
                labelView.setText(item.label);
                labelView.setTextColor(bottomBarUiRef.textColor);
                labelView.setTextSize(2, 11.0f);
                labelView.setTypeface(Typeface.DEFAULT);
                labelView.setMaxLines(1);
                labelView.setGravity(17);
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
                // A 2 dp gap between icon and label, converted with the display density: at
                // density 3.0 it is 6 px.
                labelParams.topMargin = (int) (2 * barActivity.getResources().getDisplayMetrics().density);
                labelParams.gravity = 1;
                labelView.setLayoutParams(labelParams);
                cell.addView(labelView);
                bar.addView(cell);
            }
            bottomBarUiRef.refresh();
        }

        WebView wv3 = webView;
        // A new WebView has no URL yet, so updateNavForUrl gets null and starts in non-member
        // state. A prewarmed WebView may already report a page.
        updateNavForUrl(wv3.getUrl());

        // The bottom bar is linked to the chrome only in TOPBAR_HIDE mode with a bottom bar
        // present; every other combination unlinks it.
        if (mode == TopBarMode.TOPBAR_HIDE && bottomMode != BottomBarMode.NONE) {
            BottomBarController bottomView = bottomBarUi;
            chromeUi.bottomBarController = bottomView;
        } else {
            chromeUi.bottomBarController = null;
        }

        // ... Initialize WebView Client (PageWebViewClient).................................
        WebView wv4 = webView;
        WebSettings s = wv4.getSettings();
        AppSetup.applySettings(s, channelLoader);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies have to be enabled per WebView, so this follows the global cookie
        // switch for the WebView actually in use.
        CookieManager.getInstance().setAcceptThirdPartyCookies(wv4, true);
        Context context = getApplicationContext();
        ActivityStateSupplier isInitReset = new ActivityStateSupplier(this, 2);
        WebViewEventHandler reloadPage = new WebViewEventHandler(this, channelLoader, 2);
        WebViewEventHandler showError = new WebViewEventHandler(this, 3, channelLoader);
        WebViewEventHandler lockOnRedirect = new WebViewEventHandler(this, channelLoader, 4);
        WebChromeHandler lockOnCustomView = new WebChromeHandler(this);
        ResetWebViewTask syncChrome = new ResetWebViewTask(this, channelLoader);
        // The client gets the application context rather than this activity, plus callbacks that
        // reach back into this activity for resets, reloads, errors, redirects and custom views.
        PageWebViewClient page = new PageWebViewClient(context, channelLoader, isInitReset, reloadPage, showError, lockOnRedirect, lockOnCustomView, syncChrome);
        this.webClient = page;

        WebView wvC = this.webView;
        wvC.setWebViewClient(page);
        WebView wvCh = this.webView;
        WebChromeHandler hideBarOnScroll = new WebChromeHandler(this, 0);
        WebChromeHandler recordUrlHistory = new WebChromeHandler(this, 1);
        WebChromeHandler launchNative = new WebChromeHandler(this, 2);
        ActivityStateSupplier populateBridge = new ActivityStateSupplier(this, 0);
        PageChromeClient chromeClient = new PageChromeClient(hideBarOnScroll, recordUrlHistory, launchNative, populateBridge);
        wvCh.setWebChromeClient(chromeClient);

        WebView wvD = this.webView;
        wvD.setDownloadListener(new ExternalDownloadListener(this));

        WebView wvBr = this.webView;
        // The bridge gets the WebView's user-agent string, or "" when the settings return none.
        String userAgent = s.getUserAgentString();
        String agent = userAgent == null ? "" : userAgent;
        ActivityStateSupplier injectIntoPage = new ActivityStateSupplier(this, 3);
        ActivityStateSupplier restoreSiteState = new ActivityStateSupplier(this, 4);
        ActivityStateSupplier pageHost = new ActivityStateSupplier(this, 1);
        NativeHttpBridge bridgeObj = new NativeHttpBridge(this, agent, injectIntoPage, restoreSiteState, pageHost);
        // Registered under the name the injected script reads as window.AndroidAppNative. The
        // interface is added before the first load below, since added interfaces become visible to
        // pages loaded afterwards.
        wvBr.addJavascriptInterface(bridgeObj, "AndroidAppNative");

        Configuration cfgRef = getResources().getConfiguration();
        applyOrientation(cfgRef);

        int i = startFailures;
        // With three or more recorded start failures no load is attempted. The default error shows
        // immediately, after clients and bridge are already installed.
        if (i > 2) {
            showDefaultError();
            return;
        }
        this.rescueActive = rescueEnabled && channelLoader.rescueSupported;
        ArrayList allUrls = urlList(channelLoader);
        // Every candidate URL is handed to the ProxyManager before any load starts.
        HttpClientProvider.prefetch(this, allUrls);
        // Restores history only when the saved bundle has entries and the current entry is a
        // non-blank http(s) URL. The page is then treated as already loaded: timers and overlay
        // are cleared, the bridge script is injected and the chrome is laid out, and the method
        // returns without a new load. Anything else falls through to a fresh load.
        if (savedInstanceState != null) {
            Bundle wvState = savedInstanceState.getBundle("cms_webview_state");
            if (wvState != null) {
                WebView wvRef = this.webView;
                if (wvRef != null) {
                    WebBackForwardList restoredHistory = wvRef.restoreState(wvState);
                    if (restoredHistory != null && restoredHistory.getSize() != 0) {
                        String restoredUrl = this.webView.getUrl();
                        String schemeRestored = restoredUrl != null ? Uri.parse(restoredUrl).getScheme() : null;
                        String schemeRestored2 = schemeRestored != null ? schemeRestored.toLowerCase(Locale.ROOT) : null;
                        if (restoredUrl != null && !StringsKt.isBlank(restoredUrl) && ("http".equals(schemeRestored2) || "https".equals(schemeRestored2))) {
                            this.showingError = false;
                            this.loading = false;
                            cancelNormalTimeout();
                            cancelRescueTimeout();
                            cancelPendingLoad();
                            LoadingOverlay finalOverlay = loadingOverlay;
                            if (finalOverlay != null) {
                                finalOverlay.hide();
                            }
                            WebView wvF = webView;
                            injectNativeBridge(wvF, restoredUrl);
                            updateNavForUrl(restoredUrl);
                            ChromeUi finalChromeUi = chromeUi;
                            if (finalChromeUi != null) {
                                finalChromeUi.pageActive = true;
                                finalChromeUi.applyState();
                                ChromeUi chromeUiFinal = chromeUi;
                                WebView wvRestoredChrome = webView;
                                chromeUiFinal.onPageFinished(wvRestoredChrome);
                                ChromeUi chromeUiLast = chromeUi;
                                WebView wvLastChrome = webView;
                                chromeUiLast.layoutWebView(wvLastChrome);
                            }
                            return;
                        }
                    }
                }
            }
        }

        // A fresh sequence: first URL, first round, and RESCUE mode only when rescue is both
        // active and supported by the channel.
        this.showingError = false;
        this.urlIndex = 0;
        this.retryRound = 1;
        LoadMode loadMode2 = (!this.rescueActive || !channelLoader.rescueSupported) ? LoadMode.NORMAL : LoadMode.RESCUE;
        this.loadMode = loadMode2;
        updateRescueFlag();
        WebView wvL = this.webView;
        // Stops whatever the WebView was loading, such as a prewarmed or restored page, before the
        // sequence starts.
        wvL.stopLoading();
        ArrayList loadUrls = urlList(channelLoader);
        if (loadUrls.isEmpty()) {
            showDefaultError();
            return;
        }
        LoadingOverlay overlay = loadingOverlay;
        String loadingStr = this.loadMode == LoadMode.RESCUE ? getString(R.string.loading_deep) : getString(R.string.loading);
        String enTitle = getString(R.string.loading_connecting);
        // Restart the overlay's ten-second countdown.
        CountdownRunnable pendingTick = (CountdownRunnable) overlay.countdownTask;
        Handler overlayHandler = (Handler) overlay.handler;
        if (pendingTick != null) {
            overlayHandler.removeCallbacks(pendingTick);
        }
        overlay.countdownTask = null;
        ((TextView) overlay.titleView).setText(loadingStr);
        overlay.detailText = enTitle;
        // The overlay starts at 10 seconds and its first tick is posted 1000 ms later. Any earlier
        // tick was removed above, so only one countdown runs.
        overlay.secondsLeft = 10;
        ((TextView) overlay.countView).setText(String.valueOf(10));
        View overlayRoot = (View) overlay.root;
        overlayRoot.animate().cancel();
        overlayRoot.setAlpha(1.0f);
        overlayRoot.setVisibility(View.VISIBLE);
        CountdownRunnable tick = new CountdownRunnable(2, overlay);
        overlay.countdownTask = tick;
        overlayHandler.postDelayed(tick, 1000L);
        ChromeUi attemptChromeUi = chromeUi;
        // Marks the page active before the load, so the chrome applies its loading-page state.
        attemptChromeUi.pageActive = true;
        attemptChromeUi.applyState();
        String startUrl = (String) loadUrls.get(this.urlIndex);
        // Always starts at index 0 of a freshly built list, which is the normalized start URL.
        startLoad(startUrl);
    }

    /**
     * Timers are cancelled first so none fires into a destroyed activity. Fullscreen is then left
     * and the retired WebView destroyed. The live WebView is detached, its wrapper context is
     * pointed back to the application context so it no longer refers to this activity, and only
     * then is it destroyed.
     */
    @Override
    public final void onDestroy() {
        cancelNormalTimeout();
        cancelRescueTimeout();
        cancelPendingLoad();
        if (customView != null) {
            setFullscreenView(null, null);
        }
        LoadingOverlay ov = loadingOverlay;
        if (ov != null) {
            ov.hide();
        }
        ChromeUi chrome = chromeUi;
        if (chrome != null) {
            chrome.cancelAutoHide();
        }
        destroyRetiredWebView();
        if (webView != null) {
            ViewParent parent = webView.getParent();
            ViewGroup vgRemove = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (vgRemove != null) {
                WebView childToRemove = webView;
                vgRemove.removeView(childToRemove);
            }
            Context originalCtx = getApplicationContext();
            WebView wvDestroy = this.webView;
            Context wrappedCtx = wvDestroy.getContext();
            if (wrappedCtx instanceof MutableContextWrapper) {
                ((MutableContextWrapper) wrappedCtx).setBaseContext(originalCtx.getApplicationContext());
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only stores the new intent; no reload is triggered here.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Pauses the WebView, then flushes cookies to persistent storage. A failing flush is captured,
     * so super.onPause is always reached.
     */
    @Override
    public final void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        try {
            CookieManager.getInstance().flush();
        } catch (Throwable error) {
            Utils.captureFailure(error);
        }
        super.onPause();
    }

    /**
     * Orientation and layout are re-applied on resume, since the configuration may have changed
     * while the activity was in the background.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }

        if (chromeUi != null) {
            Configuration cfg = getResources().getConfiguration();
            applyOrientation(cfg);
            ChromeUi chrome = chromeUi;
            chrome.refreshLayout();
        }
    }

    /**
     * The error page is never saved, so a restore cannot bring back the data page. The key matches
     * the one onCreate reads.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null && !showingError) {
            Bundle bundle = new Bundle();
            WebView wv = webView;
            wv.saveState(bundle);
            outState.putBundle("cms_webview_state", bundle);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }
        ChromeUi chrome = chromeUi;
        if (chrome != null) {
            chrome.refreshLayout();
        }
    }

    /**
     * Moves to the next candidate URL and loads it. Calls are ignored while a load is in progress
     * or an error is shown, so callers clear loading first, as retryWithRescue does. At the end of
     * the list the first pass restarts at index 0 with retryRound 2, and the end of the second
     * pass shows the default error, so each URL is tried at most twice.
     */
    public final void tryNextUrl(ChannelConfig channel) {
        if (showingError || loading) {
            return;
        }
        ArrayList urls = urlList(channel);
        if (urlIndex >= CollectionsKt.getLastIndex(urls)) {
            if (retryRound >= 2) {
                showDefaultError();
                return;
            }
            retryRound++;
            urlIndex = 0;
        } else {
            urlIndex++;
        }
        // Mode is chosen again for each attempt, so a rescueActive set during an earlier attempt
        // carries over to the next URL.
        LoadMode nextMode = channel.rescueSupported && rescueActive ? LoadMode.RESCUE : LoadMode.NORMAL;
        loadMode = nextMode;
        updateRescueFlag();
        startLoad((String) urls.get(urlIndex));
    }

    /**
     * Starts one load attempt. Raising loadSerial and resetting lastLoadId lets handleNavigation
     * act once for this load, and a fresh pageToken goes into the script injected for this page.
     * NORMAL loads get a 4000 ms timeout of kind 1, RESCUE loads a 40000 ms timeout of kind 0, and
     * each timeout carries the current serial. For example the fifth load posts a task holding
     * serial 5.
     */
    public final void startLoad(String url) {
        if (showingError) {
            return;
        }
        loadSerial++;
        loading = true;
        cancelPendingLoad();
        lastLoadId = -1;
        String uuid = UUID.randomUUID().toString();
        this.pageToken = StringsKt.replace(uuid, "-", "", false);
        updateRescueFlag();
        if (loadMode == LoadMode.NORMAL) {
            cancelNormalTimeout();
            ChannelConfig channel = config;
            if (channel != null) {
                TimeoutRunnable timeoutTask = new TimeoutRunnable(this, loadSerial, channel, 1);
                this.normalTimeout = timeoutTask;
                mainHandler.postDelayed(timeoutTask, 4000L);
            }
        } else {
            cancelNormalTimeout();
            cancelRescueTimeout();
            ChannelConfig cfg = config;
            if (cfg != null) {
                TimeoutRunnable task = new TimeoutRunnable(this, loadSerial, cfg, 0);
                this.rescueTimeout = task;
                mainHandler.postDelayed(task, 40000L);
            }
        }
        LoadingOverlay ov = loadingOverlay;
        if (ov != null) {
            String loadingMsg = loadMode == LoadMode.RESCUE ? getString(R.string.loading_deep) : getString(R.string.loading);
            // The overlay title is updated only while the overlay is visible, so a hidden overlay
            // is not changed.
            if (((View) ov.root).getVisibility() == View.VISIBLE) {
                ((TextView) ov.titleView).setText(loadingMsg);
            }
        }
        WebView wv = webView;
        wv.loadUrl(url);
    }

    /**
     * All three cancel methods remove the task from mainHandler and then clear the field, so
     * repeated calls are harmless no-ops.
     */
    public final void cancelPendingLoad() {
        if (pendingLoad != null) {
            mainHandler.removeCallbacks(pendingLoad);
        }
        pendingLoad = null;
    }

    public final void cancelNormalTimeout() {
        if (normalTimeout != null) {
            mainHandler.removeCallbacks(normalTimeout);
        }
        normalTimeout = null;
    }

    public final void cancelRescueTimeout() {
        if (rescueTimeout != null) {
            mainHandler.removeCallbacks(rescueTimeout);
        }
        rescueTimeout = null;
    }

    /**
     * Detaches the retired WebView from webContainer before destroying it, and clears the field so
     * a second call returns at once.
     */
    public final void destroyRetiredWebView() {
        WebView retiredWV = retiredWebView;
        if (retiredWV == null) {
            return;
        }
        ViewGroup webCont = webContainer;
        webCont.removeView(retiredWV);
        retiredWV.destroy();
        retiredWebView = null;
    }

    /**
     * Completes the current load: timers stop, loading is cleared and startFailures goes back to
     * 0. A RESCUE-mode load on a rescue-capable channel also makes rescue sticky for later
     * attempts. The overlay's countdown stops and it fades out over 250 ms. The bridge script,
     * navigation state and chrome are then updated for the loaded page. It acts only while a load
     * is in progress, so a second call for the same load does nothing.
     */
    public final void switchToRescue(WebView currentWebView) {
        if (showingError || !loading) {
            return;
        }
        cancelNormalTimeout();
        cancelRescueTimeout();
        cancelPendingLoad();
        loading = false;
        startFailures = 0;
        ChannelConfig channel = config;
        if (channel != null && loadMode == LoadMode.RESCUE && channel.rescueSupported) {
            rescueActive = true;
            updateRescueFlag();
        }
        LoadingOverlay ov = loadingOverlay;
        CountdownRunnable pendingTick = (CountdownRunnable) ov.countdownTask;
        if (pendingTick != null) {
            ((Handler) ov.handler).removeCallbacks(pendingTick);
        }
        ov.countdownTask = null;
        View overlayRoot = (View) ov.root;
        if (overlayRoot.getVisibility() == View.VISIBLE) {
            // The fade runs only on a visible overlay. The end action runs after the animation
            // completes.
            overlayRoot.animate().alpha(0.0f).setDuration(250L).withEndAction(new TaskRunnable(0, ov)).start();
        }
        String url = currentWebView.getUrl();
        injectNativeBridge(currentWebView, url);
        updateNavForUrl(currentWebView.getUrl());
        ChromeUi chrome = chromeUi;
        chrome.onPageFinished(currentWebView);
    }

    /**
     * Reloads the same URL index in RESCUE mode. loading is cleared first because tryNextUrl, used
     * when the channel lacks rescue support, ignores calls while a load is in progress. An index
     * past the list end shows the default error.
     */
    public final void retryWithRescue(ChannelConfig channel) {
        if (showingError) {
            return;
        }
        loading = false;
        if (!channel.rescueSupported) {
            tryNextUrl(channel);
            return;
        }
        ArrayList urls = urlList(channel);
        if (urlIndex >= urls.size()) {
            showDefaultError();
            return;
        }
        // Only the normal timeout is cancelled here; startLoad's RESCUE branch cancels both before
        // posting the 40000 ms one.
        cancelNormalTimeout();
        loadMode = LoadMode.RESCUE;
        rescueActive = true;
        updateRescueFlag();
        startLoad((String) urls.get(urlIndex));
    }

    /**
     * Adds the networking script to an http(s) page. hostAllowed is always computed in rescue
     * context, while injection itself needs the host to be allowed in the current context:
     * rescueActive or RESCUE mode. A missing pageToken is generated here, for example for a
     * restored page that never went through startLoad.
     */
    public final void injectNativeBridge(WebView webView, String url) {
        Uri uri = url != null ? Uri.parse(url) : null;
        String scheme = uri != null ? uri.getScheme() : null;
        if (scheme != null) {
            scheme = scheme.toLowerCase(Locale.ROOT);
        }
        if (!"https".equals(scheme) && !"http".equals(scheme)) {
            hostAllowed = false;
            return;
        }
        String host = uri != null ? uri.getHost() : null;
        if (host != null) {
            host = host.toLowerCase(Locale.ROOT);
        }
        if (host == null) {
            host = "";
        }
        ChannelConfig channel = config;
        hostAllowed = channel != null && channel.isHostAllowed(host, true);
        // The same host may pass the first check and fail this one; hostAllowed is then still true
        // but no script is injected.
        boolean isRescueCtx = rescueActive || loadMode == LoadMode.RESCUE;
        if (!(channel != null && channel.isHostAllowed(host, isRescueCtx))) {
            return;
        }
        if (pageToken.length() == 0) {
            String uuid = UUID.randomUUID().toString();
            pageToken = StringsKt.replace(uuid, "-", "", false);
        }
        // Only letters and digits of the token go into the script literal.
        String token = pageToken;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < token.length(); i++) {
            char ch = token.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                builder.append(ch);
            }
        }
        String sanitizedToken = builder.toString();
        StringBuilder js = new StringBuilder();
        js.append("(function(){\n");
        // The window flag makes the script run once per document, so repeated injection into the
        // same page changes nothing.
        js.append("  if (window.__cmsNativeNetReady) { return; }\n");
        js.append("  var B = window.AndroidAppNative;\n");
        js.append("  if (!B || typeof B.httpRequest !== 'function') { return; }\n");
        js.append("  var TOKEN = '__CMS_PAGE_TOKEN__';\n");
        js.append("  window.__cmsNativeNetReady = 1;\n");

        js.append("  window.AndroidApp = {\n");
        js.append("    isNativeApp: function(){ return true; },\n");
        js.append("    getDeviceId: function(){ try { return String(B.getDeviceId() || ''); } catch (e) { return ''; } }\n");
        js.append("  };\n\n");

        // Relative URLs are resolved against the document's base URI before being sent, and
        // unparsable input is passed on as plain text.
        js.append("  function abs(u){ try { return new URL(String(u), document.baseURI).href; } catch (e) { return String(u || ''); } }\n");
        // Only methods other than GET and HEAD are routed through the bridge. Reads always use the
        // page's own network stack.
        js.append("  function hasBody(m){ m = String(m || 'GET').toUpperCase(); return m !== 'GET' && m !== 'HEAD'; }\n");
        js.append("  function rescueOn(){ try { return String(B.isRescueNetworking() || '0') === '1'; } catch (e) { return false; } }\n");
        js.append("  function toText(body){\n");
        js.append("    if (body == null) { return ''; }\n");
        js.append("    if (typeof body === 'string') { return body; }\n");
        js.append("    if (typeof URLSearchParams !== 'undefined' && body instanceof URLSearchParams) { return body.toString(); }\n");
        // FormData, Blob and ArrayBuffer bodies, including typed-array views, return null, which
        // makes the caller fall back to the original fetch or send.
        js.append("    if (typeof FormData !== 'undefined' && body instanceof FormData) { return null; }\n");
        js.append("    if (typeof Blob !== 'undefined' && body instanceof Blob) { return null; }\n");
        js.append("    if (typeof ArrayBuffer !== 'undefined' && (body instanceof ArrayBuffer || (body.buffer instanceof ArrayBuffer))) { return null; }\n");
        js.append("    return String(body);\n");
        js.append("  }\n");
        js.append("  // follow=1 for fetch/XHR (they must behave like redirect:'follow'); 0 for form navigation, where the\n");
        js.append("  // Location header is what tells the WebView where to go next.\n");
        js.append("  // Retrying a POST is only safe when the request provably never left the device; a read timeout may\n");
        js.append("  // already have been processed upstream, and replaying it would double-submit a login or a deposit.\n");
        js.append("  var RETRYABLE = /UnknownHost|ConnectException|SSLHandshake|NoRouteToHost|PortUnreachable|token_denied|scheme_denied|bridge_parse_failed|no_config/i;\n");
        // True only when the result carries an error string matching the list, case-insensitively.
        // A failure without an error string is never retried.
        js.append("  function canRetry(res){ return !!(res && res.error && RETRYABLE.test(String(res.error))); }\n");
        js.append("\n");
        js.append("  function send(url, method, body, headers, follow){\n");
        // A synchronous call into the native bridge. A null body becomes "", headers travel as a
        // JSON string, and the follow flag as "1" or "0". A reply that is not valid JSON becomes
        // bridge_parse_failed, which is in the retryable list.
        js.append("    var raw = B.httpRequest(abs(url), String(method).toUpperCase(), body == null ? '' : String(body), JSON.stringify(headers || {}), TOKEN, follow ? '1' : '0');\n");
        js.append("    try { return JSON.parse(raw || '{}'); } catch (e) { return { ok: false, error: 'bridge_parse_failed' }; }\n");
        js.append("  }\n\n");

        js.append("  var origFetch = window.fetch;\n");
        js.append("  if (typeof origFetch === 'function' && typeof Response === 'function') {\n");
        js.append("    window.fetch = function(input, init){\n");
        js.append("      init = init || {};\n");
        js.append("      var method = init.method || (input && input.method) || 'GET';\n");
        // GET and HEAD requests, and requests with no URL, a non-text body or a Request object's own
        // body, go to the original fetch unchanged.
        js.append("      if (!hasBody(method)) { return origFetch.apply(this, arguments); }\n");
        js.append("      try {\n");
        js.append("        var url = typeof input === 'string' ? input : (input && input.url ? String(input.url) : '');\n");
        js.append("        var payload = init.body === undefined && typeof Request === 'function' && input instanceof Request ? null : toText(init.body);\n");
        js.append("        if (!url || payload === null) { return origFetch.apply(this, arguments); }\n");
        js.append("        var headers = {};\n");
        js.append("        var h = init.headers || (input && input.headers);\n");
        js.append("        if (h) {\n");
        // Headers objects are read through forEach, and plain header objects through their keys.
        js.append("          if (typeof h.forEach === 'function') { h.forEach(function(v, k){ headers[k] = v; }); }\n");
        js.append("          else { Object.keys(h).forEach(function(k){ headers[k] = h[k]; }); }\n");
        js.append("        }\n");
        js.append("        var res = send(url, method, payload, headers, true);\n");
        js.append("        if (!res || res.ok !== true) {\n");
        // Outside rescue, a retryable failure is handed to the original fetch. Anything else
        // becomes a synthetic 502 JSON response whose Detail carries the bridge error, or
        // 'network_error' when there is none.
        js.append("          if (!rescueOn() && canRetry(res)) { return origFetch.apply(this, arguments); }\n");
        js.append("          var detail = (res && res.error) ? String(res.error) : 'network_error';\n");
        js.append("          return Promise.resolve(new Response(\n");
        js.append("            JSON.stringify({ ok: false, Login: null, Text: 'apk_network_error', Detail: detail }),\n");
        js.append("            { status: 502, headers: { 'Content-Type': 'application/json' } }\n");
        js.append("          ));\n");
        js.append("        }\n");
        // The Response constructor throws for status codes outside 200 to 599, so anything else,
        // such as 0, is reported as 502.
        js.append("        var status = (res.status >= 200 && res.status <= 599) ? res.status : 502;\n");
        // Response rejects a body for 204, 205 and 304, so those get null. Every other status gets
        // the body as text, with a missing body becoming "".
        js.append("        var body = (status === 204 || status === 205 || status === 304) ? null : String(res.body == null ? '' : res.body);\n");
        js.append("        var outHeaders = { 'Content-Type': res.contentType || 'text/plain' };\n");
        // Content-Encoding is dropped because the body passed to Response is already plain text.
        js.append("        if (res.headers) { Object.keys(res.headers).forEach(function(k){ if (String(k).toLowerCase() !== 'content-encoding') { outHeaders[k] = String(res.headers[k]); } }); }\n");
        js.append("        return Promise.resolve(new Response(body, { status: status, statusText: res.statusText || '', headers: outHeaders }));\n");
        js.append("      } catch (e) {\n");
        js.append("        return origFetch.apply(this, arguments);\n");
        js.append("      }\n");
        js.append("    };\n");
        js.append("  }\n\n");

        js.append("  var XP = window.XMLHttpRequest && window.XMLHttpRequest.prototype;\n");
        js.append("  if (XP && XP.open && XP.send) {\n");
        js.append("    var origOpen = XP.open;\n");
        js.append("    var origSend = XP.send;\n");
        js.append("    var origSetHeader = XP.setRequestHeader;\n");
        js.append("    XP.open = function(method, url){\n");
        js.append("      this.__cmsMethod = String(method || 'GET').toUpperCase();\n");
        js.append("      this.__cmsUrl = url;\n");
        js.append("      this.__cmsHeaders = {};\n");
        // Only an explicit false as the third open argument makes the request synchronous. A
        // missing argument means asynchronous.
        js.append("      this.__cmsAsync = arguments.length > 2 ? arguments[2] !== false : true;\n");
        js.append("      return origOpen.apply(this, arguments);\n");
        js.append("    };\n");
        js.append("    XP.setRequestHeader = function(name, value){\n");
        js.append("      try { if (this.__cmsHeaders) { this.__cmsHeaders[name] = value; } } catch (e) {}\n");
        js.append("      return origSetHeader.apply(this, arguments);\n");
        js.append("    };\n");
        js.append("    XP.send = function(body){\n");
        js.append("      var xhr = this;\n");
        js.append("      var payload = toText(body);\n");
        // Requests without a body method or with a non-text body go through the original send
        // untouched.
        js.append("      if (!hasBody(xhr.__cmsMethod) || payload === null) { return origSend.apply(xhr, arguments); }\n");
        js.append("      var args = arguments;\n");
        js.append("      var run = function(){\n");
        js.append("        var res = send(xhr.__cmsUrl, xhr.__cmsMethod, payload, xhr.__cmsHeaders, true);\n");
        // Outside rescue, a retryable failure replays the original send with the original
        // arguments, so the page's own handlers see a normal XHR.
        js.append("        if ((!res || res.ok !== true) && !rescueOn() && canRetry(res)) { origSend.apply(xhr, args); return; }\n");
        js.append("        deliver(xhr, res);\n");
        js.append("      };\n");
        // Asynchronous requests are deferred with setTimeout, so send returns before any load
        // event fires, as a native asynchronous XHR would.
        js.append("      if (xhr.__cmsAsync === false) { run(); } else { setTimeout(run, 0); }\n");
        js.append("      return undefined;\n");
        js.append("    };\n");
        js.append("  }\n\n");

        // Makes a patched XHR look finished. readyState reads 4. On success status defaults to 200
        // and the body is exposed as text or parsed JSON. On failure status is 0, text is empty
        // and no headers are exposed.
        js.append("  function deliver(xhr, res){\n");
        js.append("    var ok = !!(res && res.ok === true);\n");
        js.append("    var status = ok ? (res.status || 200) : 0;\n");
        js.append("    var text = ok ? String(res.body == null ? '' : res.body) : '';\n");
        js.append("    var headers = (ok && res.headers) ? res.headers : {};\n");
        // Getters defined on the instance shadow the read-only XHR properties. Where a property
        // cannot be redefined the error is ignored and the native value stays.
        js.append("    function fix(name, getter){ try { Object.defineProperty(xhr, name, { configurable: true, get: getter }); } catch (e) {} }\n");
        js.append("    fix('readyState', function(){ return 4; });\n");
        js.append("    fix('status', function(){ return status; });\n");
        js.append("    fix('statusText', function(){ return ok ? (res.statusText || 'OK') : ''; });\n");
        js.append("    fix('responseText', function(){ return text; });\n");
        js.append("    fix('responseURL', function(){ return abs(xhr.__cmsUrl); });\n");
        js.append("    fix('response', function(){\n");
        js.append("      if (xhr.responseType === 'json') { try { return JSON.parse(text); } catch (e) { return null; } }\n");
        js.append("      return text;\n");
        js.append("    });\n");
        js.append("    xhr.getAllResponseHeaders = function(){\n");
        // Header names are lowercased and the lines joined with CRLF, with a trailing CRLF; with
        // no headers the result is just CRLF.
        js.append("      return Object.keys(headers).map(function(k){ return String(k).toLowerCase() + ': ' + headers[k]; }).join('\\r\\n') + '\\r\\n';\n");
        js.append("    };\n");
        js.append("    xhr.getResponseHeader = function(name){\n");
        js.append("      var want = String(name || '').toLowerCase();\n");
        js.append("      var hit = null;\n");
        // Matching is case-insensitive and the last matching key wins. It returns null when no
        // header matches.
        js.append("      Object.keys(headers).forEach(function(k){ if (String(k).toLowerCase() === want) { hit = String(headers[k]); } });\n");
        js.append("      return hit;\n");
        js.append("    };\n");
        js.append("    function fire(type, progress){\n");
        js.append("      try {\n");
        // If constructing or dispatching the event throws, the matching on-handler is called
        // directly instead.
        js.append("        var ev = progress && typeof ProgressEvent === 'function' ? new ProgressEvent(type) : new Event(type);\n");
        js.append("        xhr.dispatchEvent(ev);\n");
        js.append("      } catch (e) {\n");
        js.append("        try { if (typeof xhr['on' + type] === 'function') { xhr['on' + type](); } } catch (e2) {}\n");
        js.append("      }\n");
        js.append("    }\n");
        // Events fire in this order: readystatechange, then load or error, then loadend.
        js.append("    fire('readystatechange', false);\n");
        js.append("    fire(ok ? 'load' : 'error', true);\n");
        js.append("    fire('loadend', true);\n");
        js.append("  }\n\n");

        js.append("  // Only POST navigations in rescue are hijacked: outside rescue the WebView stack is fine, and a form\n");
        js.append("  // the page handles itself with fetch/XHR is already covered by the patches above.\n");
        js.append("  function formEligible(form){\n");
        js.append("    if (!form || !form.tagName || form.tagName.toUpperCase() !== 'FORM') { return false; }\n");
        js.append("    if (!rescueOn()) { return false; }\n");
        js.append("    if (String(form.method || 'get').toUpperCase() !== 'POST') { return false; }\n");
        js.append("    if (form.getAttribute('data-cms-native-skip') !== null) { return false; }\n");
        // Multipart forms are excluded, since formPayload can only produce url-encoded text.
        js.append("    return String(form.enctype || '').indexOf('multipart') !== 0;\n");
        js.append("  }\n");
        js.append("  function formPayload(form){\n");
        js.append("    try { return new URLSearchParams(new FormData(form)).toString(); } catch (e) { return null; }\n");
        js.append("  }\n");
        js.append("  function submitPayload(form, payload){\n");
        // Posts with follow set to 0 so a Location header stays visible. The target is the form
        // action, or the current page when there is none.
        js.append("    var res = send(form.action || location.href, 'POST', payload, { 'Content-Type': 'application/x-www-form-urlencoded;charset=UTF-8' }, false);\n");
        js.append("    if (!res || res.ok !== true) { return; }\n");
        js.append("    var target = null;\n");
        js.append("    if (res.headers) { Object.keys(res.headers).forEach(function(k){ if (String(k).toLowerCase() === 'location') { target = String(res.headers[k]); } }); }\n");
        // A Location header becomes a navigation to its resolved URL. Otherwise the response body
        // replaces the current document, and errors while writing it are ignored.
        js.append("    if (target) { window.location.assign(abs(target)); return; }\n");
        js.append("    try {\n");
        js.append("      document.open();\n");
        js.append("      document.write(String(res.body == null ? '' : res.body));\n");
        js.append("      document.close();\n");
        js.append("    } catch (e) {}\n");
        js.append("  }\n\n");

        // Registered on document in the bubbling phase, so handlers on the form itself run first
        // and can prevent the default.
        js.append("  document.addEventListener('submit', function(ev){\n");
        // A submission the page already cancelled is left to the page's own code.
        js.append("    if (ev.defaultPrevented) { return; }\n");
        js.append("    var form = ev.target;\n");
        js.append("    if (!formEligible(form)) { return; }\n");
        js.append("    var payload = formPayload(form);\n");
        js.append("    if (payload === null) { return; }\n");
        // The default is prevented only after a payload was built. A form whose data cannot be
        // encoded submits normally.
        js.append("    ev.preventDefault();\n");
        js.append("    submitPayload(form, payload);\n");
        js.append("  }, false);\n\n");

        js.append("  // `form.submit()` from script never fires the submit event, so themes that log in that way would\n");
        js.append("  // otherwise bypass the bridge and hit the blocked DNS stack.\n");
        // Ineligible forms, and forms whose data cannot be encoded, fall back to the original
        // submit.
        js.append("  var HF = window.HTMLFormElement && window.HTMLFormElement.prototype;\n");
        js.append("  if (HF && typeof HF.submit === 'function') {\n");
        js.append("    var origFormSubmit = HF.submit;\n");
        js.append("    HF.submit = function(){\n");
        js.append("      if (formEligible(this)) {\n");
        js.append("        var payload = formPayload(this);\n");
        js.append("        if (payload !== null) { submitPayload(this, payload); return undefined; }\n");
        js.append("      }\n");
        js.append("      return origFormSubmit.apply(this, arguments);\n");
        js.append("    };\n");
        js.append("  }\n");
        js.append("})();");

        String extendedJs = StringsKt.replace(js.toString(), "__CMS_PAGE_TOKEN__", sanitizedToken, false);

        // Runs the script in the page with no result callback, so its return value is discarded.
        webView.evaluateJavascript(extendedJs, null);
    }

    /**
     * Starts bridge handling once per load. It acts only while a load is in progress and no error
     * is shown. LoadMode ordinal 0 depends on the channel's bridgeInNormalMode, ordinal 1 always
     * proceeds, and any other ordinal throws. Only http(s) URLs count. In RESCUE mode with
     * rescueOnRedirect the load is completed at once through switchToRescue. Otherwise lastLoadId
     * blocks a second start for the same loadSerial, and the RescueRunnable is stored in
     * pendingLoad before it runs.
     */
    public final void handleNavigation(WebView webView, ChannelConfig channel, String url) {
        if (showingError || !loading) {
            return;
        }
        boolean enabled = false;
        int i = loadMode.ordinal();
        if (i != 0) {
            if (i != 1) {
                throw new NoWhenBranchMatchedException();
            }
            enabled = true;
        } else {
            enabled = channel.bridgeInNormalMode;
        }
        if (!enabled) {
            return;
        }
        String scheme = null;
        if (url != null) {
            String schemeStr = Uri.parse(url).getScheme();
            scheme = schemeStr != null ? schemeStr.toLowerCase(Locale.ROOT) : null;
        }
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return;
        }
        if (loadMode == LoadMode.RESCUE && rescueOnRedirect) {
            switchToRescue(webView);
            return;
        }
        int loadId = loadSerial;
        if (lastLoadId == loadId) {
            return;
        }
        lastLoadId = loadId;
        cancelPendingLoad();
        RescueRunnable rescueTask = new RescueRunnable(loadId, 0, channel, webView, this);
        this.pendingLoad = rescueTask;
        rescueTask.run();
    }

}
