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

/**
 * 停掉当前加载 (timeouts / pending load / custom view), 把 WebView 从父容器移除,
 * 再经 mainHandler post 重建 (MainActivityTask kind 2).
 */
public final class ResetWebViewTask extends t0.d_2 implements s0.a_2 {
    public final MainActivity activity;
    public final ChannelConfig page;

    public ResetWebViewTask(MainActivity activity, ChannelConfig channelConfig) {
        super(0);
        this.activity = activity;
        this.page = channelConfig;
    }

    @Override // s0.a_2
    public final Object a() {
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
                    t0.c.h("webView");
                    throw null;
                }
                viewGroup.removeView(webView2);
            }
        }
        MainActivity.loadAttempts++;
        // Carries over only if rescue is active and the page keeps rescue persistent; rescueActive
        // true with rescuePersistent false gives false.
        MainActivity.rescueAllowed = activity.rescueActive && this.page.rescuePersistent;
        activity.mainHandler.post(new MainActivityTask(2, activity));
        return i0.e_2.c;
    }
}
