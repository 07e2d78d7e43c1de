/*
 * Routes WebView page events, nav list clicks and load results into MainActivity. Page-started and
 * page-finished both do nothing while the error page is shown; otherwise they inject the native
 * bridge and, while a load is in progress, choose between handleNavigation and switching to
 * rescue. Outside a load they only refresh nav and chrome. The load-result path clears the
 * activity's loading flag and posts a LoadResultTask, so later page events stop taking the loading
 * branches. One further kind does not involve the activity and just calls a target under a lock.
 */
package app.webview.support;

import android.view.View;
import android.webkit.WebView;

import com.cms.merchant.webview.MainActivity;

import java.io.IOException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * WebViewClient / 列表 callbacks.
 * <p>双参: kind 2 = page finished, 其余 = page started (含 topbar 复位).
 * <p>单参: kind 0/1 = nav item 点击, kind 3 = 加载结果, 其余 = IOException 时在锁内调用.
 */
public final class WebViewEventHandler extends Lambda implements Function1, Function2 {
    /**
     * Selects the branch: the two-argument invoke treats 2 as page finished and every other value as
     * page started, while the one-argument invoke uses 0, 1, 3 and a default.
     */
    public final int kind;
    /**
     * A MainActivity for every kind except the one-argument default, where it is the E0.i_2 used as
     * the lock.
     */
    public final Object activity;
    /**
     * The ChannelConfig, or the E0.d_2 target for the one-argument default kind.
     */
    public final Object config;

    public WebViewEventHandler(MainActivity mainActivity, ChannelConfig channelConfig, int i) {
        super(2);
        this.kind = i;
        this.activity = mainActivity;
        this.config = channelConfig;
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object obj, Object obj2) {
        Object obj3 = this.activity;
        switch (this.kind) {
            case 2: {
                WebView webView = (WebView) obj;
                String str = (String) obj2;
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(str, "url");
                MainActivity mainActivity = (MainActivity) obj3;
                if (!mainActivity.showingError) {
                    mainActivity.injectNativeBridge(webView, str);
                    // During a load, the finish settles the timeouts and picks the next step;
                    // otherwise it only refreshes nav and chrome.
                    if (mainActivity.loading) {
                        mainActivity.cancelNormalTimeout();
                        // The rescue timeout is cancelled only when the load is already in rescue
                        // mode.
                        if (mainActivity.loadMode == LoadMode.RESCUE) {
                            mainActivity.cancelRescueTimeout();
                        }
                        ChannelConfig channelConfig = (ChannelConfig) this.config;
                        // Checks run in order: normal mode disabled always goes to rescue, rescue
                        // mode with retryRescue set goes to rescue again, and every other case
                        // navigates.
                        if (!channelConfig.bridgeInNormalMode) {
                            mainActivity.switchToRescue(webView);
                        } else if (mainActivity.loadMode == LoadMode.RESCUE && mainActivity.rescueOnRedirect) {
                            mainActivity.switchToRescue(webView);
                        } else {
                            mainActivity.handleNavigation(webView, channelConfig, str);
                        }
                    } else {
                        mainActivity.updateNavForUrl(webView.getUrl());
                        ChromeUi chromeUi = mainActivity.chromeUi;
                        if (chromeUi == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("chromeUi");
                            throw null;
                        }
                        chromeUi.onPageFinished(webView);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                WebView webView2 = (WebView) obj;
                String str2 = (String) obj2;
                Intrinsics.checkNotNullParameter(webView2, "view");
                MainActivity mainActivity2 = (MainActivity) obj3;
                if (!mainActivity2.showingError) {
                    mainActivity2.injectNativeBridge(webView2, str2);
                    mainActivity2.updateNavForUrl(str2);
                    ChromeUi chromeUi2 = mainActivity2.chromeUi;
                    if (chromeUi2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("chromeUi");
                        throw null;
                    }
                    // 新页面开始时把 topbar 复位为可见
                    if (chromeUi2.enabled) {
                        TopBarMode topBarMode = chromeUi2.barMode;
                        // Only the two topbar modes are reset, and never while suppressed;
                        // cancelling auto-hide and any running slide-up first keeps a hide from
                        // the previous page from taking effect after the reset.
                        if ((topBarMode == TopBarMode.TOPBAR || topBarMode == TopBarMode.TOPBAR_HIDE) && chromeUi2.pageActive && !chromeUi2.landscape) {
                            chromeUi2.cancelAutoHide();
                            View topBar = chromeUi2.topBar;
                            topBar.animate().cancel();
                            topBar.setTranslationY(0.0f);
                            // 0 is View.VISIBLE; in TOPBAR_HIDE the reveal handle is set to 8
                            // (GONE) because the bar itself is showing, and the layout is
                            // reapplied.
                            topBar.setVisibility(0);
                            if (chromeUi2.barMode == TopBarMode.TOPBAR_HIDE) {
                                chromeUi2.revealHandle.setVisibility(8);
                                chromeUi2.applyTopBarLayout();
                            }
                        }
                    }
                    chromeUi2.updateNavButtons(webView2);
                    if (mainActivity2.loading) {
                        int ordinal = mainActivity2.loadMode.ordinal();
                        ChannelConfig channelConfig2 = (ChannelConfig) this.config;
                        boolean z;
                        // Ordinal 0 navigates only if normal mode is enabled, ordinal 1 always
                        // navigates, and any other ordinal throws NoWhenBranchMatchedException.
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                throw new NoWhenBranchMatchedException();
                            }
                            z = true;
                        } else {
                            z = channelConfig2.bridgeInNormalMode;
                        }
                        if (z) {
                            mainActivity2.handleNavigation(webView2, channelConfig2, str2);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                ListItem listItem = (ListItem) obj;
                Intrinsics.checkNotNullParameter(listItem, "item");
                MainActivity mainActivity = (MainActivity) this.activity;
                // Kinds 0 and 1 behave identically.
                MainActivity.openNavItem(mainActivity, listItem, (ChannelConfig) this.config);
                return Unit.INSTANCE;
            }
            case 1: {
                ListItem listItem2 = (ListItem) obj;
                Intrinsics.checkNotNullParameter(listItem2, "item");
                MainActivity mainActivity2 = (MainActivity) this.activity;
                MainActivity.openNavItem(mainActivity2, listItem2, (ChannelConfig) this.config);
                return Unit.INSTANCE;
            }
            case 3: {
                boolean booleanValue = (Boolean) obj;
                MainActivity mainActivity3 = (MainActivity) this.activity;
                // Only a result that arrives while loading and off the error page is handled;
                // clearing loading here turns any later result for the same load into a no-op.
                if (!mainActivity3.showingError && mainActivity3.loading) {
                    // loadId is read now, so the posted task carries the id of the load this
                    // result belongs to.
                    int loadId = mainActivity3.loadSerial;
                    mainActivity3.loading = false;
                    View webView = mainActivity3.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                    // Posted to the WebView's queue rather than run inline, so the result is
                    // handled after the current callback returns.
                    webView.post(new LoadResultTask(loadId, mainActivity3, booleanValue, (ChannelConfig) this.config));
                }
                return Unit.INSTANCE;
            }
            default: {
                // The IOException is only null-checked; its contents are never used.
                Intrinsics.checkNotNullParameter((IOException) obj, "it");
                E0.i_2 lock = (E0.i_2) this.activity;
                E0.d_2 target = (E0.d_2) this.config;
                // target.c() runs while holding lock's monitor.
                synchronized (lock) {
                    target.c();
                }
                return Unit.INSTANCE;
            }
        }
    }

    public WebViewEventHandler(Object obj, int i, Object obj2) {
        // Passes 1 to the superclass, matching the one-argument invoke; both objects are stored
        // untyped and cast per kind there.
        super(1);
        this.kind = i;
        this.activity = obj;
        this.config = obj2;
    }
}
