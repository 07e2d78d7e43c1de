/*
 * Hands each WebView download to an external app by starting a VIEW intent on the download URL;
 * the user agent, content disposition, MIME type and length are not used.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.cms.merchant.webview.MainActivity;

import kotlin.ResultKt;

public final class ExternalDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public ExternalDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Context context = this.activity;
        // Downloads are handed over to an external app
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(268435456));
        } catch (Throwable th) {
            // A failure to start an activity, for example when no app can open the URL, is caught
            // and wrapped in a failure value that is dropped, so nothing reaches the WebView.
            ResultKt.createFailure(th);
        }
    }
}
