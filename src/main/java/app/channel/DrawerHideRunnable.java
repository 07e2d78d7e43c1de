/*
 * Runs the deferred hide steps of a NavDrawer, chosen by mode. Mode 0 moves the drawer one width
 * past the left edge and hides both drawer and scrim at once, mode 1 hides only the drawer, and
 * any other value hides only the scrim. NavDrawer.close runs modes 1 and 2 as the end actions of
 * its slide and fade.
 */
package app.channel;

import android.view.View;

public final class DrawerHideRunnable implements Runnable
{
    public final int mode;
    public final NavDrawer owner;

    public DrawerHideRunnable(NavDrawer navDrawer, int i) {
        this.mode = i;
        this.owner = navDrawer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                NavDrawer this$0 = owner;

                View drawerView = this$0.drawerView;
                int i = drawerView.getWidth();
                // An unmeasured drawer reports width 0, so 280 dp is used instead, e.g. 560 px at
                // density 2.0.
                if (i <= 0) {
                    i = (int) (280 * this$0.activity.getResources().getDisplayMetrics().density);
                }
                drawerView.setTranslationX(-i);
                drawerView.setVisibility(View.GONE);

                this$0.scrim.setVisibility(View.GONE);

                return;
            case 1:
                NavDrawer this$02 = owner;
                this$02.drawerView.setVisibility(View.GONE);
                return;
            default:
                NavDrawer this$03 = owner;

                this$03.scrim.setVisibility(View.GONE);

                return;
        }
    }
}
