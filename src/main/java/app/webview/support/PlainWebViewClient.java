package app.webview.support;

import android.webkit.WebViewClient;

/**
 * 默认行为的 WebViewClient (popup WebView 用).
 */
public final class PlainWebViewClient extends WebViewClient {}
