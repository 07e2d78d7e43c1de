/*
 * Routes WebView and list callbacks back into MainActivity, with kind choosing the behavior. The
 * two-argument invoke handles page finished (kind 2) and page started (any other kind). Both do
 * nothing once the activity is stopped, and both inject the native bridge. While a load is in
 * progress, the UrlPolicy's probe flag and the load mode decide whether the load completes or the
 * URL override check runs. The one-argument invoke opens a list item (kinds 0 and 1), posts a load
 * retry (kind 3), or detaches a DiskLruCache editor under the cache's lock (any other kind).
 */
package app.channel;

import android.view.View;
import android.webkit.WebView;

import com.cms.merchant.webview.MainActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import okhttp3.internal.cache.DiskLruCache;

public final class WebEventHandler extends Lambda implements Function1, Function2 {
    public final int kind;
    public final Object owner;
    public final Object extra;

    /**
     * Two-argument form for page events: owner is the activity and extra is the UrlPolicy they
     * consult.
     */
    public WebEventHandler(MainActivity owner, UrlPolicy extra, int kind) {
        super(2);
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    /**
     * One-argument form; what owner and extra hold depends on kind, for example a DiskLruCache and
     * one of its editors for the default kind.
     */
    public WebEventHandler(Object owner, int kind, Object extra) {
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        FullscreenController fullscreenController;
        switch (this.kind) {
            case 2: {
                // Page finished
                WebView view = (WebView) obj;
                String url = (String) obj2;
                MainActivity mainActivity = (MainActivity) this.owner;
                if (!mainActivity.stopped) {
                    mainActivity.injectNativeBridge(view, url);
                    // Once loading has ended, a finished page only refreshes host state and lets
                    // the chrome react; the completion logic below runs only while loading.
                    if (!mainActivity.loading) {
                        mainActivity.updateHostState(view.getUrl());
                        fullscreenController = mainActivity.chromeUi;
                        fullscreenController.onPageFinished(view);
                    } else {
                        // The page has finished, so the short timeout is cleared; in RESCUE mode
                        // the long timeout is cleared as well.
                        mainActivity.cancelShortTimeout();
                        if (mainActivity.loadMode == LoadMode.RESCUE) {
                            mainActivity.cancelLongTimeout();
                        }
                        UrlPolicy urlPolicy = (UrlPolicy) this.extra;
                        // Without the probe the load completes at once. In RESCUE mode with
                        // rescueOnRedirect set it also completes. In every other case the URL
                        // override check decides.
                        if (!urlPolicy.reachabilityProbeEnabled) {
                            mainActivity.onPageDone(view);
                        } else if (mainActivity.loadMode == LoadMode.RESCUE && mainActivity.rescueOnRedirect) {
                            mainActivity.onPageDone(view);
                        } else {
                            mainActivity.handleUrlOverride(view, urlPolicy, url);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                // Page started
                WebView view2 = (WebView) obj;
                String url2 = (String) obj2;
                MainActivity mainActivity2 = (MainActivity) this.owner;
                if (!mainActivity2.stopped) {
                    mainActivity2.injectNativeBridge(view2, url2);
                    mainActivity2.updateHostState(url2);
                    fullscreenController = mainActivity2.chromeUi;
                    // On each page start, a top bar in TOPBAR or TOPBAR_HIDE mode that is not
                    // suspended has its pending hide and running animation cancelled, and its
                    // offset and visibility reset. TOPBAR_HIDE also changes the bottom bar's
                    // visibility before showBottomBar runs.
                    if (fullscreenController.enabled) {
                        BarMode barMode = fullscreenController.barMode;
                        if ((barMode == BarMode.TOPBAR || barMode == BarMode.TOPBAR_HIDE) && !fullscreenController.suspended) {
                            fullscreenController.cancelHide();
                            View view3 = fullscreenController.topBar;
                            view3.animate().cancel();
                            view3.setTranslationY(0.0f);
                            view3.setVisibility(0);
                            if (fullscreenController.barMode == BarMode.TOPBAR_HIDE) {
                                fullscreenController.bottomBar.setVisibility(8);
                                fullscreenController.showBottomBar();
                            }
                        }
                    }
                    FullscreenController fullscreenController2 = mainActivity2.chromeUi;
                    fullscreenController2.updateNavButtons(view2);
                    if (mainActivity2.loading) {
                        // Ordinal 0 (NORMAL) follows the policy's probe flag and ordinal 1
                        // (RESCUE) always probes; any further constant throws.
                        int ordinal = mainActivity2.loadMode.ordinal();
                        UrlPolicy urlPolicy2 = (UrlPolicy) this.extra;
                        boolean probeEnabled;
                        if (ordinal != 0) {
                            probeEnabled = true;
                            if (ordinal != 1) {
                                throw new NoWhenBranchMatchedException();
                            }
                        } else {
                            probeEnabled = urlPolicy2.reachabilityProbeEnabled;
                        }
                        if (probeEnabled) {
                            mainActivity2.handleUrlOverride(view2, urlPolicy2, url2);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                ListItem item = (ListItem) obj;
                MainActivity.openItem((MainActivity) this.owner, item, (UrlPolicy) this.extra);
                return Unit.INSTANCE;
            }
            case 1: {
                ListItem item2 = (ListItem) obj;
                MainActivity.openItem((MainActivity) this.owner, item2, (UrlPolicy) this.extra);
                return Unit.INSTANCE;
            }
            case 3: {
                boolean booleanValue = (Boolean) obj;
                MainActivity mainActivity = (MainActivity) this.owner;
                // Only an active load on an activity that is not stopped is retried. loading is
                // cleared at once, so a second call made before the posted task runs does nothing.
                if (!mainActivity.stopped && mainActivity.loading) {
                    int loadSeq = mainActivity.loadSeq;
                    mainActivity.loading = false;
                    View webView = mainActivity.webView;
                    // The retry is posted to the WebView's queue rather than run inline, and it
                    // carries the loadSeq read at this moment along with the flag and the policy.
                    webView.post(new LoadRetryTask(loadSeq, mainActivity, booleanValue, (UrlPolicy) this.extra));
                }
                return Unit.INSTANCE;
            }
            default: {
                DiskLruCache cache = (DiskLruCache) this.owner;
                DiskLruCache.Editor editor = (DiskLruCache.Editor) this.extra;
                // The editor is detached while holding the cache's monitor.
                synchronized (cache) {
                    editor.detach();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
