/*
 * Adapts WebChromeClient callbacks to MainActivity, with one instance per role. The two-argument
 * entry point b dispatches on kind: it takes over a file chooser request, forwards a fullscreen
 * view, or builds a popup WebView that it stacks over the main one and records as the activity's
 * retiredWebView. The one-argument entry point c refreshes navigation and chrome from a WebView's
 * current URL. Instances hold no state of their own. Everything they change lives on the activity
 * (fileChooserCallback, retiredWebView, the fullscreen view), and the back handler and
 * ActivityStateSupplier read those fields later.
 */
package app.webview.support;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cms.merchant.webview.MainActivity;

/**
 * MainActivity 的 WebChromeClient callbacks.
 * <p>kind 0 = file chooser, kind 1 = custom view, kind 2 = 新窗口 (popup WebView).
 * <p>单参 form (kind 3): 按 view 当前 URL 刷新导航和 chromeUi.
 */
public final class WebChromeHandler extends t0.d_2 implements s0.p_2, s0.l_2 {
    /**
     * Selects the branch of b: 0 and 1 pick the first two cases, and any other value, including 3,
     * reaches the popup branch if b is called.
     */
    public final int kind;
    public final MainActivity activity;

    /**
     * Passes 2 to the superclass, matching the two arguments of b; used for kinds 0, 1 and 2.
     */
    public WebChromeHandler(MainActivity mainActivity, int i) {
        super(2);
        this.kind = i;
        this.activity = mainActivity;
    }

    /**
     * Passes 1 to the superclass, matching the single argument of c, and fixes kind to 3.
     */
    public WebChromeHandler(MainActivity mainActivity) {
        super(1);
        this.kind = 3;
        this.activity = mainActivity;
    }

    @Override // s0.l_2
    public Object c(Object obj) {
        WebView webView = (WebView) obj;
        t0.c.e(webView, "view");
        MainActivity activity = this.activity;
        // While the error page is shown, nav and chrome are left as they are.
        if (!activity.showingError) {
            activity.updateNavForUrl(webView.getUrl());
            ChromeUi chromeUi = activity.chromeUi;
            // A missing chromeUi ends in a throw rather than being skipped.
            if (chromeUi == null) {
                t0.c.h("chromeUi");
                throw null;
            }
            chromeUi.syncWithWebView(webView);
        }
        return i0.e_2.c;
    }

    @Override // s0.p_2
    public Object b(Object obj, Object obj2) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                ValueCallback valueCallback = (ValueCallback) obj;
                WebChromeClient.FileChooserParams fileChooserParams = (WebChromeClient.FileChooserParams) obj2;
                t0.c.e(valueCallback, "callback");
                t0.c.e(fileChooserParams, "params");
                // Any earlier request still waiting is answered with null first, so it is not left
                // open when the new callback replaces it.
                ValueCallback valueCallback2 = activity.fileChooserCallback;
                if (valueCallback2 != null) {
                    valueCallback2.onReceiveValue(null);
                }
                activity.fileChooserCallback = valueCallback;
                Object launched;
                // If launching throws, the catch stores a different value in place of TRUE, so the
                // failure is handled below instead of escaping.
                try {
                    b.g launcher = activity.fileChooserLauncher;
                    Intent intent = fileChooserParams.createIntent();
                    t0.c.d(intent, "createIntent(...)");
                    launcher.V(intent);
                    launched = Boolean.TRUE;
                } catch (Throwable th) {
                    launched = L0.l_2.l(th);
                }
                // chooser 没能启动 (failure result) → 回退 callback
                if (!(Boolean) (launched instanceof i0.b_2 ? Boolean.FALSE : launched)) {
                    // The stored callback is cleared and answered with null here because the
                    // method still returns true, which means it has taken on answering the
                    // callback.
                    activity.fileChooserCallback = null;
                    valueCallback.onReceiveValue(null);
                }
                return true;
            }
            case 1: {
                View view = (View) obj;
                WebChromeClient.CustomViewCallback customViewCallback = (WebChromeClient.CustomViewCallback) obj2;
                // The view and callback are stored on the activity; BackPressHandler later uses
                // customViewCallback to leave fullscreen.
                activity.setFullscreenView(view, customViewCallback);
                return i0.e_2.c;
            }
            default: {
                WebView view = (WebView) obj;
                Message message = (Message) obj2;
                t0.c.e(view, "<anonymous parameter 0>");
                t0.c.e(message, "resultMsg");
                ChannelConfig channelConfig = activity.config;
                // Without a ChannelConfig no popup is created and false is returned.
                if (channelConfig == null) {
                    return false;
                }
                // Any previous popup is destroyed first, so at most one popup stays attached.
                activity.destroyRetiredWebView();
                WebView webView = new WebView(activity);
                WebSettings settings = webView.getSettings();
                t0.c.d(settings, "getSettings(...)");
                // The popup gets its settings from the same channel config as the main page, and
                // cookies are accepted, with third-party cookies allowed for this view.
                L0.d_2.c(settings, channelConfig);
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                webView.setWebViewClient(new PlainWebViewClient());
                // The chrome client reuses handlers 0, 1 and 2, so a popup can itself open
                // choosers, fullscreen views and further popups; supplier kind 0 destroys the
                // popup when invoked.
                webView.setWebChromeClient(new PageChromeClient(new WebChromeHandler(activity, 0), new WebChromeHandler(activity, 1), new WebChromeHandler(activity, 2), new ActivityStateSupplier(activity, 0)));
                ViewGroup viewGroup = activity.webContainer;
                if (viewGroup == null) {
                    t0.c.h("webContainer");
                    throw null;
                }
                // -1 is MATCH_PARENT on both sides, so the popup fills webContainer and, once
                // brought to front, covers the main WebView.
                viewGroup.addView(webView, new FrameLayout.LayoutParams(-1, -1));
                webView.bringToFront();
                // Stored so that back presses and destroyRetiredWebView act on this popup.
                activity.retiredWebView = webView;
                Object obj3 = message.obj;
                // WebView passes its transport in message.obj; setting the new view on it and
                // sending the message answers the opener's window request.
                WebView.WebViewTransport webViewTransport = obj3 instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) obj3 : null;
                if (webViewTransport != null) {
                    webViewTransport.setWebView(webView);
                    message.sendToTarget();
                    return true;
                }
                return false;
            }
        }
    }
}
