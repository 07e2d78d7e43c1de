/*
 * Handles a back press in one of two ways, chosen by the constructor used. Kind 0 wraps a
 * MainActivity and steps back through its drawer, custom view, stopped state and web history. Kind
 * 1 wraps a FragmentManager and either pops its top back stack entry or passes the press to its
 * back dispatcher. The MainActivity constructor starts enabled and the FragmentManager one starts
 * disabled, and both start with an empty listener list. kind and target are public and are read on
 * each handleBack call, so changing them changes which branch runs.
 */
package app.channel;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.cms.merchant.webview.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

public final class BackPressHandler {
    public Function0 extraCallback;
    public int kind;
    public Object target;
    public boolean enabled;
    public final CopyOnWriteArrayList listeners;

    /**
     * Any kind other than 0 falls into the FragmentManager branch and casts target to a
     * FragmentManager, so target must match kind or the cast throws.
     */
    public final void handleBack() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.target;
                NavDrawer navDrawer = mainActivity.drawerUi;
                // The checks run in order and only the first match acts on a press: an enabled,
                // open drawer closes; else a shown custom view is dismissed; else a stopped
                // activity finishes; else the WebView goes back in its history, finishing the
                // activity once there is no history left.
                if (navDrawer.enabled && navDrawer.open) {
                    navDrawer.close();
                } else if (mainActivity.customView != null) {
                    WebChromeClient.CustomViewCallback customViewCallback = mainActivity.customViewCallback;
                    // The WebChromeClient callback is used when present so the page is told the
                    // view was hidden; without one, the activity clears the custom view itself.
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                    } else {
                        mainActivity.setCustomView(null, null);
                    }
                } else if (mainActivity.stopped) {
                    mainActivity.finish();
                } else {
                    WebView webView = mainActivity.webView;
                    if (webView.canGoBack()) {
                        WebView webView2 = mainActivity.webView;
                        webView2.goBack();
                    } else {
                        mainActivity.finish();
                    }
                }
                return;
            }
            default: {
                FragmentManager fragmentManager = (FragmentManager) this.target;
                // Pending transactions run first so that the back callback's enabled flag reflects
                // them before it is read.
                fragmentManager.execPendingActions(true);
                if (fragmentManager.mOnBackPressedCallback.enabled) {
                    // Pops the top back stack entry right away
                    fragmentManager.execPendingActions(false);
                    fragmentManager.ensureExecReady(true);
                    ArrayList records = fragmentManager.mTmpRecords;
                    ArrayList isRecordPop = fragmentManager.mTmpIsPop;
                    ArrayList backStack = fragmentManager.mBackStack;
                    // index is the last back stack position, or -1 when the stack is null or
                    // empty, and then nothing is popped. Example: with three entries index is 2,
                    // so the loop removes only entry 2.
                    int index = (backStack == null || backStack.isEmpty()) ? -1 : fragmentManager.mBackStack.size() - 1;
                    if (index >= 0) {
                        for (int i = fragmentManager.mBackStack.size() - 1; i >= index; i--) {
                            records.add((BackStackRecord) fragmentManager.mBackStack.remove(i));
                            isRecordPop.add(Boolean.TRUE);
                        }
                        // The executing flag is set before the records run, and cleanupExec in the
                        // finally block resets the manager's state even if execution throws.
                        fragmentManager.mExecutingActions = true;
                        try {
                            fragmentManager.removeRedundantOperationsAndExecute(fragmentManager.mTmpRecords, fragmentManager.mTmpIsPop);
                        } finally {
                            fragmentManager.cleanupExec();
                        }
                    }
                    fragmentManager.k();
                    ((HashMap) fragmentManager.mFragmentStore.mActive).values().removeAll(Collections.singleton(null));
                } else {
                    // With the callback disabled, the press goes to the dispatcher instead of
                    // popping anything here.
                    fragmentManager.mOnBackPressedDispatcher.onBackPressed();
                }
                return;
            }
        }
    }

    public BackPressHandler(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }

    public BackPressHandler(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.target = mainActivity;
    }

    public BackPressHandler(FragmentManager fragmentManager) {
        this(false);
        this.kind = 1;
        this.target = fragmentManager;
    }
}
