package app.channel;

import android.webkit.WebView;

import com.cms.merchant.webview.MainActivity;

import kotlin.text.StringsKt;

/**
 * One probe that checks whether the loaded page is the expected site. It re-posts itself through
 * MagicCheckCallback until the check passes or the attempts run out.
 */
public final class MagicCheckTask implements Runnable {
    public final MainActivity activity;
    public final int token;
    public final WebView view;
    public final UrlPolicy config;
    public final int attempt;

    public MagicCheckTask(int token, int attempt, UrlPolicy config, WebView view, MainActivity activity) {
        this.activity = activity;
        this.token = token;
        this.view = view;
        this.config = config;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        int retryCount = MainActivity.retryCount;
        MainActivity activity = this.activity;
        WebView view = this.view;
        UrlPolicy config = this.config;
        // This task is now running, so it is no longer pending.
        activity.pendingLoad = null;
        if (!activity.stopped) {
            int loadSeq = activity.loadSeq;
            int token = this.token;
            if (token == loadSeq && activity.loading) {
                // Once a rescue load has passed the check, later pages in it are accepted without
                // probing again.
                if (activity.loadMode == LoadMode.RESCUE && activity.rescueOnRedirect) {
                    activity.onPageDone(view);
                } else {
                    String expectedMagic = config.reachabilityMagic;
                    // Checks that the page carries the expected marker meta tag
                    view.evaluateJavascript("(function(){var m=document.querySelector('meta[name=\"cms-apk\"]');return !!(m&&m.getAttribute('content')==='"
                                    + StringsKt.replace(StringsKt.replace(expectedMagic.length() == 0 ? "CMSAPK" : expectedMagic, "\\", "\\\\", false), "'", "\\'", false)
                                    + "');})();",
                            new MagicCheckCallback(token, attempt, config, view, activity));
                }
            }
        }
    }
}
