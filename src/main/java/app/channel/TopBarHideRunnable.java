/*
 * Hides the top bar of a FullscreenController in TOPBAR_HIDE mode, in steps chosen by mode. Mode 0
 * checks the mode, enabled and suspended flags and, when the top bar is visible, posts mode 1 to
 * that bar. Mode 1 checks the mode and enabled again, then slides the bar up by its height over
 * 400 ms. Any other mode runs when that slide ends and makes the top bar gone and the bottom bar
 * visible.
 */
package app.channel;

import android.view.View;

public final class TopBarHideRunnable implements Runnable
{
    public final int mode;
    public final FullscreenController owner;

    public TopBarHideRunnable(FullscreenController fullscreenController, int i) {
        this.mode = i;
        this.owner = fullscreenController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                FullscreenController this$0 = owner;
                if (this$0.barMode != UiChromeMode.TOPBAR_HIDE || !this$0.enabled || this$0.suspended) {
                    return;
                }

                View topBarView = this$0.topBar;
                if (topBarView.getVisibility() == View.VISIBLE) {
                    topBarView.post(new TopBarHideRunnable(this$0, 1));
                }
                return;
            case 1:
                FullscreenController this$02 = owner;
                if (this$02.barMode == UiChromeMode.TOPBAR_HIDE && this$02.enabled) {
                    View topBarView2 = this$02.topBar;
                    if (topBarView2.getVisibility() == View.VISIBLE) {
                        // The height is the slide distance, e.g. 56 px moves the bar to
                        // translationY -56; an unmeasured bar reports 0 and is hidden without a
                        // slide.
                        int intValue = topBarView2.getHeight();
                        if (intValue <= 0) {
                            topBarView2.setVisibility(8);
                            this$02.bottomBar.setVisibility(0);
                            this$02.setBottomBarShown(false);
                            return;
                        } else {
                            this$02.setBottomBarShown(true);
                            topBarView2.animate().translationY(-intValue).setDuration(400L).withEndAction(new TopBarHideRunnable(this$02, 2)).start();
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                FullscreenController this$03 = owner;
                this$03.topBar.setVisibility(View.GONE);
                this$03.bottomBar.setVisibility(0);
                return;
        }
    }
}
