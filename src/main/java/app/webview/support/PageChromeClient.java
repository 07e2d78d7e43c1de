package app.webview.support;

import android.os.Message;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * MainActivity's WebChromeClient: file chooser, fullscreen custom view, popup windows and their
 * closing each go to the handler given for them; permission requests are granted only to pages on
 * the channel's hosts and denied to any other origin.
 */
public final class PageChromeClient extends WebChromeClient {
    public final Function2 fileChooserHandler;
    public final Function2 customViewHandler;
    /** WebChromeHandler kind 2: builds the popup WebView and answers the window request. */
    public final Function2 newWindowHandler;
    /** ActivityStateSupplier kind 0: destroys the popup WebView. */
    public final Function0 closeWindowHandler;
    public final ChannelConfig urlPolicy;

    public PageChromeClient(WebChromeHandler fileChooserHandler, WebChromeHandler customViewHandler, WebChromeHandler newWindowHandler, ActivityStateSupplier closeWindowHandler) {
        this.fileChooserHandler = fileChooserHandler;
        this.customViewHandler = customViewHandler;
        this.newWindowHandler = newWindowHandler;
        this.closeWindowHandler = closeWindowHandler;
        this.urlPolicy = fileChooserHandler.activity.config;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (webView == null || resultMsg == null) {
            return false;
        }
        return ((Boolean) this.newWindowHandler.invoke(webView, resultMsg)).booleanValue();
    }

    @Override // android.webkit.WebChromeClient
    public final void onCloseWindow(WebView window) {
        this.closeWindowHandler.invoke();
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Boolean bool = Boolean.FALSE;
        if (valueCallback == null || fileChooserParams == null) {
            return ((Boolean) bool).booleanValue();
        }
        return ((Boolean) this.fileChooserHandler.invoke(valueCallback, fileChooserParams)).booleanValue();
    }

    @Override // android.webkit.WebChromeClient
    public final void onHideCustomView() {
        this.customViewHandler.invoke(null, null);
    }

    @Override // android.webkit.WebChromeClient
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        if (permissionRequest != null) {
            String host = permissionRequest.getOrigin().getHost();
            if (host != null && urlPolicy != null && urlPolicy.isHostAllowed(host, true)) {
                permissionRequest.grant(permissionRequest.getResources());
            } else {
                permissionRequest.deny();
            }
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        this.customViewHandler.invoke(view, customViewCallback);
    }
}
