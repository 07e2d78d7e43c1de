/*
 * Tears the main WebView down before a rebuild. All load timers and the pending load are stopped,
 * loading is cleared and fullscreen is left before the view is detached. The static attempt
 * counter and rescue flag are then updated for the next build, which is posted to mainHandler so
 * it runs after this call returns.
 */
package app.webview.support;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.cms.merchant.webview.MainActivity;

import app.channel.TaskRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * 停掉当前加载 (timeouts / pending load / custom view), 把 WebView 从父容器移除,
 * 再经 mainHandler post 重建 (MainActivityTask kind 2).
 */
public final class ResetWebViewTask extends Lambda implements Function0 {
    public final MainActivity activity;
    public final ChannelConfig page;

    public ResetWebViewTask(MainActivity activity, ChannelConfig channelConfig) {
        super(0);
        this.activity = activity;
        this.page = channelConfig;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        MainActivity activity = this.activity;
        activity.cancelNormalTimeout();
        activity.cancelRescueTimeout();
        activity.cancelPendingLoad();
        activity.loading = false;
        activity.setFullscreenView(null, null);
        WebView webView = activity.webView;
        if (webView != null) {
            ViewParent parent = webView.getParent();
            // Removal happens only when the parent is a ViewGroup; a detached view is left alone.
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                WebView webView2 = activity.webView;
                if (webView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                viewGroup.removeView(webView2);
            }
        }
        MainActivity.startFailures++;
        // Carries over only if rescue is active and the page keeps rescue persistent; rescueActive
        // true with rescuePersistent false gives false.
        MainActivity.rescueEnabled = activity.rescueActive && this.page.rescueSupported;
        activity.mainHandler.post(new TaskRunnable(2, activity));
        return Unit.INSTANCE;
    }
}
