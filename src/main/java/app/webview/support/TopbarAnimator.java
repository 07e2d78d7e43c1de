/*
 * Hides the topbar in steps run on the UI queue. Kind 0 checks state and posts kind 1 to the bar,
 * kind 1 starts the hide, and kind 2 finishes it once the slide ends.
 */
package app.webview.support;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * TOPBAR_HIDE 模式下的 topbar 隐藏.
 * <p>kind 0 = 检查后 post 隐藏, kind 1 = 上滑隐藏动画 (无高度时直接隐藏), 其余 = 动画结束收尾.
 */
public final class TopbarAnimator implements Runnable {
    public final int kind;
    public final ChromeUi chromeUi;

    public TopbarAnimator(ChromeUi chromeUi, int i) {
        this.kind = i;
        this.chromeUi = chromeUi;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                ChromeUi chromeUi = this.chromeUi;
                Intrinsics.checkNotNullParameter(chromeUi, "this$0");
                if (chromeUi.barMode == TopBarMode.TOPBAR_HIDE && chromeUi.enabled && chromeUi.pageActive) {
                    View topBar = chromeUi.topBar;
                    // 0 is View.VISIBLE; an already hidden bar needs no hide.
                    if (topBar.getVisibility() == 0) {
                        topBar.post(new TopbarAnimator(chromeUi, 1));
                    }
                }
                return;
            }
            case 1: {
                ChromeUi chromeUi = this.chromeUi;
                Intrinsics.checkNotNullParameter(chromeUi, "this$0");
                // Mode and enabled are checked again because they may have changed between posting
                // and running.
                if (chromeUi.barMode == TopBarMode.TOPBAR_HIDE && chromeUi.enabled) {
                    View topBar = chromeUi.topBar;
                    if (topBar.getVisibility() == 0) {
                        int height = topBar.getHeight();
                        // A bar with no height yet has nothing to slide, so it is hidden at once
                        // and beginHide gets false.
                        if (height <= 0) {
                            topBar.setVisibility(8);
                            chromeUi.revealHandle.setVisibility(0);
                            chromeUi.setBottomBarShown(false);
                        } else {
                            // Slides up by its own height over 400 ms (height 56 ends at
                            // translationY -56), then kind 2 sets the bar GONE and shows the
                            // reveal handle.
                            chromeUi.setBottomBarShown(true);
                            topBar.animate().translationY(-(float) height).setDuration(400L)
                                    .withEndAction(new TopbarAnimator(chromeUi, 2)).start();
                        }
                    }
                }
                return;
            }
            default: {
                ChromeUi chromeUi = this.chromeUi;
                Intrinsics.checkNotNullParameter(chromeUi, "this$0");
                chromeUi.topBar.setVisibility(8);
                chromeUi.revealHandle.setVisibility(0);
                return;
            }
        }
    }
}
