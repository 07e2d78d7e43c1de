/*
 * Click handler for the navigation drawer: mode 0 toggles it, closing an open drawer or opening a
 * closed one only while the drawer is enabled; any other mode only closes it.
 */
package support;

import android.view.View;

import app.channel.NavDrawer;

public final class DrawerClickListener implements View.OnClickListener
{
    public final int mode;
    public final NavDrawer owner;

    public DrawerClickListener(NavDrawer navDrawer, int i) {
        this.mode = i;
        this.owner = navDrawer;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                NavDrawer this$0 = owner;
                if (this$0.open) {
                    this$0.close();
                    return;
                } else if (this$0.enabled && !this$0.open) {
                    // open is set before the animations start, so a second click during the 250 ms
                    // slide takes the close branch instead of opening again.
                    this$0.open = true;

                    View drawerView = this$0.drawerView;
                    drawerView.setVisibility(View.VISIBLE);

                    View scrim = this$0.scrim;
                    scrim.setVisibility(View.VISIBLE);

                    drawerView.animate().translationX(0.0f).setDuration(250L).start();

                    // The scrim is reset to fully transparent so it fades in alongside the panel
                    // sliding to translationX 0.
                    scrim.setAlpha(0.0f);
                    scrim.animate().alpha(1.0f).setDuration(250L).start();
                    return;
                } else {
                    return;
                }
            default:
                NavDrawer this$02 = owner;
                this$02.close();
                return;
        }
    }
}
