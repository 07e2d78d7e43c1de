// Stand-in for the view-compat insets request (action-mode callback internals), used only by
// DnsBootstrap's action-mode form.
package view;

import android.view.ViewGroup;

public final class ViewGroupHelper {
    public static void requestApplyInsets(ViewGroup viewGroup) {
        viewGroup.requestApplyInsets();
    }
}
