/*
 * Handles a click on one drawer row by closing the drawer and then passing the row's item to the
 * callback captured when the row was built. Replacing itemClickListener later therefore affects
 * only rows built by a later render.
 */
package app.channel;

import android.view.View;

import app.webview.support.ListItem;
import kotlin.jvm.functions.Function1;

public final class NavItemClickListener implements View.OnClickListener
{
    public final NavDrawer drawer;
    public final Function1 onItemClick;
    public final ListItem item;

    public NavItemClickListener(NavDrawer navDrawer, Function1 function1, ListItem listItem) {
        this.drawer = navDrawer;
        this.onItemClick = function1;
        this.item = listItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NavDrawer this$0 = drawer;
        Function1 onNavItemClick = this.onItemClick;
        ListItem it = this.item;
        this$0.close();
        onNavItemClick.invoke(it);
    }
}
