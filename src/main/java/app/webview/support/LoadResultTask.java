/*
 * Runs a deferred check for one page load. It acts only while token still equals the activity's
 * loadSerial and no error page is showing, so a task left over from an older load does nothing. If
 * it acts, it moves to rescue mode through retryWithRescue, or to the next URL through tryNextUrl
 * when forceNormal is set or rescue is already on.
 */
package app.webview.support;

import com.cms.merchant.webview.MainActivity;

public final class LoadResultTask implements Runnable {
    public final int token;
    public final MainActivity activity;
    public final boolean forceNormal;
    public final ChannelConfig config;

    public LoadResultTask(int token, MainActivity activity, boolean forceNormal, ChannelConfig config) {
        this.token = token;
        this.activity = activity;
        this.forceNormal = forceNormal;
        this.config = config;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        ChannelConfig config = this.config;
        int loadSeq = activity.loadSerial;
        if (this.token == loadSeq && !activity.showingError) {
            if (!this.forceNormal && activity.loadMode != LoadMode.RESCUE) {
                activity.retryWithRescue(config);
            } else {
                activity.tryNextUrl(config);
            }
        }
    }
}
