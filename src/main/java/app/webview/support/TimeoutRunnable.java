package app.webview.support;

import android.webkit.WebView;

import com.cms.merchant.webview.MainActivity;

/**
 * Timeout for one load attempt. kind 0 is for rescue loads and any other kind is for normal loads.
 */
public final class TimeoutRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int token;
    public final ChannelConfig config;

    public TimeoutRunnable(MainActivity activity, int token, ChannelConfig config, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.token = token;
        this.config = config;
    }

    @Override
    public final void run() {
        int token = this.token;
        ChannelConfig config = this.config;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // Rescue load still running: move on to the next URL
                // The token must still equal loadSeq, so a timer left over from an earlier load
                // does nothing. The mode check stops a rescue timer from acting on a normal load.
                if (!activity.showingError && activity.loading && token == activity.loadSerial && activity.loadMode == LoadMode.RESCUE) {
                    activity.loading = false;
                    activity.tryNextUrl(config);
                }
                return;
            }
            default: {
                // Normal load still running: stop it and report the error
                // Clearing loading before onLoadError keeps later page callbacks for this load
                // from acting on it.
                if (!activity.showingError && activity.loading && token == activity.loadSerial && activity.loadMode == LoadMode.NORMAL) {
                    WebView webView = activity.webView;
                    webView.stopLoading();
                    activity.loading = false;
                    activity.retryWithRescue(config);
                }
                return;
            }
        }
    }
}
