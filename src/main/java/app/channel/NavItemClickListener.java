package app.channel;

import android.view.View;

public final class NavItemClickListener implements View.OnClickListener
{
    public final NavDrawer drawer;
    public final s0.l_2 onItemClick;
    public final ListItem item;

    public NavItemClickListener(NavDrawer navDrawer, s0.l_2 function1, ListItem listItem) {
        this.drawer = navDrawer;
        this.onItemClick = function1;
        this.item = listItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NavDrawer this$0 = drawer;
        s0.l_2 onNavItemClick = this.onItemClick;
        ListItem it = this.item;
        // The drawer starts closing before the callback runs, so the item action happens while the
        // close animation plays.
        this$0.close();
        onNavItemClick.c(it);
    }
}
