package media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.cms.merchant.webview.MainActivity;

/**
 * Receives the file chooser's activity result (MainActivity.requestMediaLauncher) and answers the
 * page's waiting fileChooserCallback with the chosen URIs, or null when the chooser was cancelled.
 * A multiple pick comes as ClipData, which parseResult does not read, so its items are answered
 * one by one.
 */
public final class MediaResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public MediaResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        ValueCallback callback = activity.fileChooserCallback;
        if (callback == null) {
            return;
        }
        // Cleared first, so a new chooser request never answers this callback a second time.
        activity.fileChooserCallback = null;
        Intent data = result.getData();
        ClipData clip = data == null ? null : data.getClipData();
        if (result.getResultCode() == Activity.RESULT_OK && clip != null) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clip.getItemAt(i).getUri();
            }
            callback.onReceiveValue(uris);
            return;
        }
        callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), data));
    }
}
