/*
 * Takes the result of a page check script and picks the load's next step. A "true" answer switches
 * the activity to rescue, and running out of attempts ends the load. Any other answer schedules a
 * RescueRunnable to check again one second later. Each callback carries the load token and the
 * attempt number it was created with.
 */
package app.webview.support;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cms.merchant.webview.MainActivity;
import com.cms.merchant.webview.R;

import java.util.Locale;

import kotlin.text.StringsKt;

public final class MagicCheckCallback implements ValueCallback {
    public final MainActivity activity;
    public final int token;
    public final WebView view;
    public final int attempt;
    public final ChannelConfig config;

    public MagicCheckCallback(int token, int attempt, ChannelConfig config, WebView view, MainActivity activity) {
        this.activity = activity;
        this.token = token;
        this.view = view;
        this.attempt = attempt;
        this.config = config;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String result = (String) obj;
        MainActivity activity = this.activity;
        WebView view = this.view;
        ChannelConfig config = this.config;
        // A result is ignored when an error page is showing, when a newer load has changed
        // loadSerial, or when loading has already ended.
        if (activity.showingError || this.token != activity.loadSerial || !activity.loading) {
            return;
        }
        String normalized = null;
        if (result != null) {
            String trimmed = StringsKt.trim((CharSequence) result).toString();
            // The script result arrives JSON-encoded
            if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
                trimmed = trimmed.substring(1, trimmed.length() - 1);
            }
            // Example: a raw result of "\"TRUE\"" is trimmed, loses its quotes and becomes true;
            // null or any other text counts as a failed attempt.
            normalized = trimmed.toLowerCase(Locale.ROOT);
        }
        String answer = normalized == null ? "" : normalized;
        if (answer.equals("true")) {
            if (activity.loadMode == LoadMode.RESCUE) {
                activity.rescueOnRedirect = true;
            }
            activity.cancelPendingLoad();
            activity.switchToRescue(view);
            return;
        }
        int nextAttempt = this.attempt + 1;
        // NORMAL allows attempts 0 to 5 and RESCUE allows 0 to 10. Example: attempt 5 in NORMAL
        // gives nextAttempt 6, which reaches the limit.
        int maxAttempts = activity.loadMode != LoadMode.NORMAL ? 11 : 6;
        if (nextAttempt >= maxAttempts) {
            activity.loading = false;
            activity.cancelPendingLoad();
            // A NORMAL load that runs out stops the WebView and retries in rescue. A RESCUE load
            // tries the next URL only from the first URL and only when fallback prefixes exist;
            // otherwise it shows the invalid-site error.
            if (activity.loadMode == LoadMode.NORMAL) {
                WebView webView = activity.webView;
                webView.stopLoading();
                activity.retryWithRescue(config);
                return;
            }
            if (activity.urlIndex == 0 && !config.fallbackPathPrefixes().isEmpty()) {
                activity.tryNextUrl(config);
                return;
            }
            String string = activity.getString(R.string.error_invalid_site);
            activity.showErrorPage(string, true);
            return;
        }
        // The previous pending task is cancelled first, and the new one is kept in pendingLoad
        // where cancelPendingLoad can reach it.
        activity.cancelPendingLoad();
        RescueRunnable magicCheckTask = new RescueRunnable(this.token, nextAttempt, this.config, this.view, this.activity);
        activity.pendingLoad = magicCheckTask;
        // A nextAttempt of 0, which needs an attempt of -1, runs at once; any other value waits
        // 1000 ms on the main handler.
        if (nextAttempt == 0) {
            magicCheckTask.run();
        } else {
            activity.mainHandler.postDelayed(magicCheckTask, 1000L);
        }
    }
}
