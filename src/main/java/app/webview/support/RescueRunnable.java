/*
 * Runs once a page load has had time to settle, and checks that the load is still the current one.
 * In rescue mode with rescueOnRedirect set, it hands the view to switchToRescue. Otherwise it asks
 * the page, through JavaScript, for the marker meta tag and passes the answer to
 * MagicCheckCallback with the same token and attempt.
 */
package app.webview.support;

import android.webkit.WebView;

import com.cms.merchant.webview.MainActivity;

import kotlin.text.StringsKt;

public final class RescueRunnable implements Runnable {
    public final MainActivity activity;
    /**
     * Load serial this run belongs to; if it differs from loadSerial, a newer load has started and
     * the run does nothing.
     */
    public final int token;
    public final WebView view;
    public final ChannelConfig config;
    public final int attempt;

    public RescueRunnable(int token, int attempt, ChannelConfig config, WebView view, MainActivity activity) {
        this.activity = activity;
        this.token = token;
        this.view = view;
        this.config = config;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        WebView view = this.view;
        ChannelConfig config = this.config;
        // Cleared before the checks, so it is reset even when the run then does nothing.
        activity.pendingLoad = null;
        if (!activity.showingError) {
            int loadSeq = activity.loadSerial;
            int token = this.token;
            if (token == loadSeq && activity.loading) {
                if (activity.loadMode == LoadMode.RESCUE && activity.rescueOnRedirect) {
                    activity.switchToRescue(view);
                } else {
                    // Backslashes are escaped before quotes, or the backslash added in front of
                    // each quote would be doubled; for example it's becomes it\'s inside the
                    // script's string literal. A blank magic falls back to "CMSAPK".
                    String expectedMagic = config.reachabilityMagic;
                    // Checks that the page carries the expected marker meta tag
                    view.evaluateJavascript("(function(){var m=document.querySelector('meta[name=\"cms-apk\"]');return !!(m&&m.getAttribute('content')==='"
                                    + StringsKt.replace(StringsKt.replace(StringsKt.isBlank(expectedMagic) ? "CMSAPK" : expectedMagic, "\\", "\\\\", false), "'", "\\'", false)
                                    + "');})();",
                            new MagicCheckCallback(token, attempt, config, view, activity));
                }
            }
        }
    }
}
