/*
 * Answers single-value questions about MainActivity for callers that take a no-argument supplier,
 * or, for kind 0, destroys the popup WebView. Each call reads the activity's fields fresh, so
 * results follow later changes.
 */
package app.webview.support;

import com.cms.merchant.webview.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * MainActivity state 的 getter / action.
 * <p>kind 0 = 关掉 popup WebView, kind 1 = hostAllowed, kind 2 (及 default) = pageToken,
 * kind 3 = 当前是否处于 rescue.
 */
public final class ActivityStateSupplier extends Lambda implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public ActivityStateSupplier(MainActivity mainActivity, int i) {
        super(0);
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 2 and any unknown kind both return pageToken.
        switch (this.kind) {
            case 2:
                return this.activity.pageToken;
            case 3:
                MainActivity mainActivity = this.activity;
                // Either the flag or a RESCUE load mode alone is enough to give true.
                return mainActivity.rescueActive || mainActivity.loadMode == LoadMode.RESCUE;
            case 0:
                this.activity.destroyRetiredWebView();
                return Unit.INSTANCE;
            case 1:
                return this.activity.hostAllowed;
            default:
                return this.activity.pageToken;
        }
    }
}
