/*
 * Turns a row click into the row callback: each listener binds one ListItem to a
 * WebViewEventHandler, and onClick passes that item to the handler's single-argument c, which
 * opens the nav item for kinds 0 and 1.
 */
package app.webview.support;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final s0.l_2 onItemClick;
    public final ListItem item;

    public ItemClickListener(WebViewEventHandler handler, ListItem listItem) {
        this.onItemClick = handler;
        this.item = listItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        s0.l_2 onItemClick = this.onItemClick;
        t0.c.e(onItemClick, "$onItemClick");
        ListItem item = this.item;
        t0.c.e(item, "$item");
        onItemClick.c(item);
    }
}
