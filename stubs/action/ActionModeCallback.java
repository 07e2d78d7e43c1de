// Stand-in for the action-mode callback that DnsBootstrap implements and wraps (action-mode callback
// internals); no program path calls its members.
package action;

import android.view.Menu;
import android.view.MenuItem;

import menu.BottomBarMode;

public interface ActionModeCallback {
    boolean onCreateActionMode(ActionMode mode, Menu menu);

    boolean onActionItemClicked(ActionMode mode, MenuItem item);

    void onDestroyActionMode(ActionMode mode);

    boolean onPrepareActionMode(ActionMode mode, BottomBarMode menu);
}
