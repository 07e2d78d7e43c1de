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

import androidx.activity.result.ActivityResultLauncher;

import com.cms.merchant.webview.MainActivity;

import core.AppSetup;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * MainActivity 的 WebChromeClient callbacks.
 * <p>kind 0 = file chooser, kind 1 = custom view, kind 2 = 新窗口 (popup WebView).
 * <p>单参 form (kind 3): 按 view 当前 URL 刷新导航和 chromeUi.
 */
public final class WebChromeHandler extends Lambda implements Function2, Function1 {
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

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        WebView webView = (WebView) obj;
        Intrinsics.checkNotNullParameter(webView, "view");
        MainActivity activity = this.activity;
        // While the error page is shown, nav and chrome are left as they are.
        if (!activity.showingError) {
            activity.updateNavForUrl(webView.getUrl());
            ChromeUi chromeUi = activity.chromeUi;
            // A missing chromeUi ends in a throw rather than being skipped.
            if (chromeUi == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chromeUi");
                throw null;
            }
            chromeUi.updateNavButtons(webView);
        }
        return Unit.INSTANCE;
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object obj, Object obj2) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                ValueCallback valueCallback = (ValueCallback) obj;
                WebChromeClient.FileChooserParams fileChooserParams = (WebChromeClient.FileChooserParams) obj2;
                Intrinsics.checkNotNullParameter(valueCallback, "callback");
                Intrinsics.checkNotNullParameter(fileChooserParams, "params");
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
                    ActivityResultLauncher launcher = activity.requestMediaLauncher;
                    Intent intent = fileChooserParams.createIntent();
                    Intrinsics.checkNotNullExpressionValue(intent, "createIntent(...)");
                    launcher.launch(intent);
                    launched = Boolean.TRUE;
                } catch (Throwable th) {
                    launched = ResultKt.createFailure(th);
                }
                // chooser 没能启动 (failure result) → 回退 callback
                if (!(Boolean) (launched instanceof Result.Failure ? Boolean.FALSE : launched)) {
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
                return Unit.INSTANCE;
            }
            default: {
                WebView view = (WebView) obj;
                Message message = (Message) obj2;
                Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(message, "resultMsg");
                ChannelConfig channelConfig = activity.config;
                // Without a ChannelConfig no popup is created and false is returned.
                if (channelConfig == null) {
                    return false;
                }
                // Any previous popup is destroyed first, so at most one popup stays attached.
                activity.destroyRetiredWebView();
                WebView webView = new WebView(activity);
                WebSettings settings = webView.getSettings();
                // The popup gets its settings from the same channel config as the main page, and
                // cookies are accepted, with third-party cookies allowed for this view.
                AppSetup.applySettings(settings, channelConfig);
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                webView.setWebViewClient(new PlainWebViewClient());
                // The chrome client reuses handlers 0, 1 and 2, so a popup can itself open
                // choosers, fullscreen views and further popups; supplier kind 0 destroys the
                // popup when invoked.
                webView.setWebChromeClient(new PageChromeClient(new WebChromeHandler(activity, 0), new WebChromeHandler(activity, 1), new WebChromeHandler(activity, 2), new ActivityStateSupplier(activity, 0)));
                ViewGroup viewGroup = activity.webContainer;
                if (viewGroup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webContainer");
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
