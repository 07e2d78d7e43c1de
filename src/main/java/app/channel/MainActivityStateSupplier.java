/*
 * Reads one piece of MainActivity state on each invoke, chosen by kind: 0 reports whether rescue
 * is in effect, 2 returns hostAllowed, and 1 or any other value returns pageToken. The fields are
 * read at call time, not captured when the supplier is built.
 */
package app.channel;

import com.cms.merchant.webview.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivityStateSupplier extends Lambda implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityStateSupplier(MainActivity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                int retryCount = MainActivity.retryCount;
                MainActivity mainActivity = this.activity;
                // True when a rescue is already active or the current load runs in RESCUE mode.
                return mainActivity.rescueActive || mainActivity.loadMode == LoadMode.RESCUE;
            }
            case 1:
                return this.activity.pageToken;
            case 2:
                return this.activity.hostAllowed;
            default:
                return this.activity.pageToken;
        }
    }
}
