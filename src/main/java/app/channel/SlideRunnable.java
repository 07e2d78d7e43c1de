/*
 * Runs the deferred slide steps of a BottomBarController, chosen by mode. Mode 0 slides the bar in
 * from below and mode 1 slides it down out of view. Any other value is used as the end action of
 * mode 1: it makes the bar gone and resets its offset. Modes 0 and 1 check enabled and shown when
 * they run, so a step made stale by a later setBarShown call does nothing.
 */
package app.channel;

import android.view.View;

public final class SlideRunnable implements Runnable
{
    public final int mode;
    public final BottomBarController owner;

    public SlideRunnable(BottomBarController bottomBarController, int i) {
        this.mode = i;
        this.owner = bottomBarController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                BottomBarController this$0 = owner;
                if (this$0.enabled && this$0.shown) {
                    View barView = this$0.bar;
                    int intValue = barView.getHeight();
                    // The bar starts one height below its place, e.g. 120 px, and moves to 0 over
                    // 400 ms; an unmeasured bar starts at 0 and simply appears.
                    barView.setTranslationY(intValue > 0 ? intValue : 0.0f);
                    barView.setVisibility(0);
                    barView.animate().translationY(0.0f).setDuration(400L).start();
                    return;
                }
                return;
            case 1:
                BottomBarController this$02 = owner;
                if (this$02.enabled && !this$02.shown) {
                    View barView2 = this$02.bar;
                    if (barView2.getVisibility() == 0) {
                        int intValue2 = barView2.getHeight();
                        // An unmeasured bar has no distance to slide, so it is hidden at once.
                        if (intValue2 <= 0) {
                            barView2.setVisibility(8);
                            barView2.setTranslationY(0.0f);
                            return;
                        } else {
                            barView2.animate().translationY(intValue2).setDuration(400L).withEndAction(new SlideRunnable(this$02, 2)).start();
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                BottomBarController this$03 = owner;
                View barView3 = this$03.bar;
                barView3.setVisibility(8);
                barView3.setTranslationY(0.0f);
                return;
        }
    }
}
