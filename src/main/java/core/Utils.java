/*
 * Small helpers MainActivity shares with the support classes: the origin of a URL, reporting a
 * swallowed failure, and taking a view out of its parent.
 */
package core;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.Locale;

public final class Utils {
    /** The log tag under which swallowed failures are reported. */
    public static final String TAG = "CmsApk";

    private Utils() {
    }

    /**
     * "https://www.example.com:8443/a/b?c" gives "https://www.example.com:8443"; scheme and host
     * are lower-cased and a port is kept only when the URL names one. Null, relative or host-less
     * URLs (a path, about:blank, data:) give null.
     */
    public static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null || host.isEmpty()) {
            return null;
        }
        String origin = scheme.toLowerCase(Locale.ROOT) + "://" + host.toLowerCase(Locale.ROOT);
        int port = uri.getPort();
        return port >= 0 ? origin + ":" + port : origin;
    }

    /**
     * Reports a failure that the caller swallows (a link no app takes, a cookie flush, an
     * unreadable config), so it shows in the log and the app goes on.
     */
    public static void captureFailure(Throwable error) {
        Log.w(TAG, "captured failure: " + error, error);
    }

    /** Removes the view from its parent, if it has one that is a ViewGroup. */
    public static void detachFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
