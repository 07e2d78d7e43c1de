/*
 * Watches touches while the FullscreenController is in TOPBAR_HIDE mode, enabled and not
 * suspended. When the finger drags down far enough it brings the top bar back and schedules the
 * hide again after 3 s. In any other state it returns false, so the touch goes on to other
 * handlers.
 */
package app.channel;

import android.view.MotionEvent;
import android.view.View;

public final class TopBarTouchListener implements View.OnTouchListener
{
    public final FullscreenController host;

    public TopBarTouchListener(FullscreenController fullscreenController) {
        this.host = fullscreenController;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        FullscreenController this$0 = host;

        if (this$0.barMode != UiChromeMode.TOPBAR_HIDE || !this$0.enabled || this$0.suspended) {
            return false;
        }
        switch (motionEvent.getActionMasked()) {
            // Action 0 is a press, which records the start Y and begins tracking; 1 (release) and
            // 3 (cancel) stop tracking, and 2 is a move.
            case 0:
                this$0.touchStartY = motionEvent.getY();
                this$0.touchTracking = true;
                break;
            case 1:
                this$0.touchTracking = false;
                break;
            case 2:
                if (!this$0.touchTracking) {
                    return false;
                }
                // A downward drag past the threshold reveals the top bar again
                if (motionEvent.getY() - this$0.touchStartY > 48.0f) {
                    this$0.cancelHide();

                    View topBarView = this$0.topBar;
                    topBarView.animate().cancel();
                    topBarView.setTranslationY(0.0f);
                    topBarView.setVisibility(View.VISIBLE);
                    this$0.bottomBar.setVisibility(View.GONE);
                    this$0.showBottomBar();
                    this$0.cancelHide();
                    this$0.handler.postDelayed(this$0.hideRunnable, 3000L);
                    // Clearing tracking means one drag reveals the bar only once; another reveal
                    // needs a new press.
                    this$0.touchTracking = false;
                }
                break;
            case 3:
                this$0.touchTracking = false;
                break;
            default:
                return false;
        }
        return true;
    }
}
