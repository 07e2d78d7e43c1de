package app.channel;

import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ChromeClientBridge extends WebChromeClient {
    public final functions.BinaryCallback fileChooserHandler;
    public final functions.BinaryCallback customViewHandler;

    public ChromeClientBridge(WebChromeHandler fileChooserHandler, WebChromeHandler customViewHandler) {
        this.fileChooserHandler = fileChooserHandler;
        this.customViewHandler = customViewHandler;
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
            permissionRequest.grant(permissionRequest.getResources());
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        this.customViewHandler.invoke(view, customViewCallback);
    }
}
