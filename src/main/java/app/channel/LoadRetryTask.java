package app.channel;

import com.cms.merchant.webview.MainActivity;

/**
 * Deferred handling of a failed load, posted so that it runs after the current callback returns.
 */
public final class LoadRetryTask implements Runnable {
    public final int token;
    public final MainActivity activity;
    public final boolean forceNormal;
    public final UrlPolicy config;

    public LoadRetryTask(int token, MainActivity activity, boolean forceNormal, UrlPolicy config) {
        this.token = token;
        this.activity = activity;
        this.forceNormal = forceNormal;
        this.config = config;
    }

    @Override
    public final void run() {
        int retryCount = MainActivity.retryCount;
        MainActivity activity = this.activity;
        UrlPolicy config = this.config;
        int loadSeq = activity.loadSeq;
        // Skipped if a newer load has started since this task was posted.
        if (this.token == loadSeq && !activity.stopped) {
            // In rescue mode, or when forced, the next URL is tried. Otherwise an error is shown.
            if (!this.forceNormal && activity.loadMode != LoadMode.RESCUE) {
                activity.onLoadError(config);
            } else {
                activity.tryNextUrl(config);
            }
        }
    }
}
