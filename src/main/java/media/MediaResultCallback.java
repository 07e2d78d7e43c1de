package media;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.cms.merchant.webview.MainActivity;

/**
 * Receives the file chooser's activity result (MainActivity.requestMediaLauncher) and answers the
 * page's waiting fileChooserCallback with the chosen URIs, or null when the chooser was cancelled.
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
        callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()));
    }
}
