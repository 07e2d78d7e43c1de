// Stand-in for the AppCompat delegate state that DnsBootstrap's action-mode form reads (action-mode
// callback internals); no program path creates one.
package compat;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import action.ActionMode;
import view.UiChromeMode;

public final class ResourceRequestResult {
    public ViewGroup decorGroup;
    public Object hideScheduled;
    public Window window;
    public Runnable hideRunnable;
    public View actionModeView;
    public UiChromeMode currentAnimation;
    public ActionMode actionMode;

    public void cleanupActionMode() {
        throw new UnsupportedOperationException("stand-in for AppCompat action-mode clean-up");
    }
}
