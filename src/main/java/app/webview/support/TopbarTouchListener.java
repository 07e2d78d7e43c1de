/*
 * Turns gestures on the reveal handle into topbar actions and keeps the gesture state (downX,
 * downY, tracking) on the shared ChromeUi. DOWN records the start point, MOVE reveals the bar once
 * the finger has travelled far enough down, UP forwards short taps to the content view, and CANCEL
 * just stops tracking.
 */
package app.webview.support;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * TOPBAR_HIDE 模式下 reveal handle 的手势.
 * <p>下拉超过 48px → 显示 topbar, 3s 后自动隐藏; 轻点 (移动 &lt; 14px) → 把 tap 转发给 content view.
 */
public final class TopbarTouchListener implements View.OnTouchListener {
    public final ChromeUi chromeUi;

    public TopbarTouchListener(ChromeUi chromeUi) {
        this.chromeUi = chromeUi;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ChromeUi chromeUi = this.chromeUi;
        Intrinsics.checkNotNullParameter(chromeUi, "this$0");
        // Outside TOPBAR_HIDE, or when disabled or suppressed, false is returned so the touch is
        // not consumed.
        if (chromeUi.barMode == TopBarMode.TOPBAR_HIDE && chromeUi.enabled && chromeUi.pageActive) {
            int actionMasked = motionEvent.getActionMasked();
            // Action codes: 0 DOWN, 1 UP, 2 MOVE, 3 CANCEL; any other action returns false.
            if (actionMasked != 0) {
                View view2 = chromeUi.revealHandle;
                if (actionMasked != 1) {
                    if (actionMasked != 2) {
                        if (actionMasked != 3) {
                            return false;
                        }
                        chromeUi.tracking = false;
                    } else if (!chromeUi.tracking) {
                        return false;
                    } else {
                        // Only downward travel counts: with downY 10 and y 70 the distance is 60,
                        // over 48, so the bar is shown; upward movement never triggers it.
                        if (motionEvent.getY() - chromeUi.downY > 48.0f) {
                            chromeUi.cancelAutoHide();
                            View view3 = chromeUi.topBar;
                            view3.animate().cancel();
                            view3.setTranslationY(0.0f);
                            view3.setVisibility(0);
                            view2.setVisibility(8);
                            chromeUi.applyTopBarLayout();
                            // Cancelling again right before posting keeps at most one auto-hide
                            // pending.
                            chromeUi.cancelAutoHide();
                            chromeUi.handler.postDelayed(chromeUi.hideRunnable, 3000L);
                            // Tracking ends, so the rest of the drag neither reveals again nor
                            // counts as a tap on UP.
                            chromeUi.tracking = false;
                        }
                    }
                } else {
                    // A tap needs tracking still on and total travel under 14 px: 6 right and 8
                    // down gives 10, so it is a tap; a reveal has already cleared tracking, so it
                    // never also taps.
                    boolean z = chromeUi.tracking && ((float) Math.hypot(motionEvent.getX() - chromeUi.downX, motionEvent.getY() - chromeUi.downY)) < 14.0f;
                    chromeUi.tracking = false;
                    if (z) {
                        float x = motionEvent.getX();
                        float y = motionEvent.getY();
                        int[] iArr = new int[2];
                        int[] iArr2 = new int[2];
                        view2.getLocationOnScreen(iArr);
                        View view4 = chromeUi.webView;
                        view4.getLocationOnScreen(iArr2);
                        // Maps handle-local to content-local coordinates through screen space:
                        // handle at screen (0,100), content at (0,40), touch (20,5) gives (20,105)
                        // on screen and (20,65) in the content.
                        float f = iArr[0] + x;
                        float f2 = iArr[1] + y;
                        float f3 = f - iArr2[0];
                        float f4 = f2 - iArr2[1];
                        // A synthetic DOWN then UP at the same point replays the tap, reusing the
                        // original times.
                        MotionEvent obtain = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), 0, f3, f4, motionEvent.getMetaState());
                        MotionEvent obtain2 = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), 1, f3, f4, motionEvent.getMetaState());
                        view4.dispatchTouchEvent(obtain);
                        view4.dispatchTouchEvent(obtain2);
                        // Events from obtain come from a pool, so both are recycled after
                        // dispatch.
                        obtain.recycle();
                        obtain2.recycle();
                    }
                }
            } else {
                chromeUi.downX = motionEvent.getX();
                chromeUi.downY = motionEvent.getY();
                chromeUi.tracking = true;
            }
            // Every handled action returns true, DOWN included, so the handle keeps receiving the
            // rest of the gesture.
            return true;
        }
        return false;
    }
}
