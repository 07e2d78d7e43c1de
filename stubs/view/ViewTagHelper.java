// Stand-in for the view-compat animator lookup (action-mode callback internals), used only by
// DnsBootstrap's action-mode form.
package view;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewTagHelper {
    public static final WeakHashMap tracker = new WeakHashMap();

    public static UiChromeMode animate(View view) {
        throw new UnsupportedOperationException("stand-in for the view-compat animator");
    }
}
