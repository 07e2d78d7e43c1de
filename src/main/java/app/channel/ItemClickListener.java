/*
 * Binds one navigation item to a callback: each click on the view passes the item captured at
 * construction to the stored callback's c method.
 */
package app.channel;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final s0.l_2 onItemClick;
    public final NavItem item;

    public ItemClickListener(UiCallback onItemClick, NavItem navItem) {
        super();
        this.onItemClick = onItemClick;
        this.item = navItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.onItemClick.c(this.item);
    }
}
