/*
 * Turns a row click into the row callback: each listener binds one ListItem to a
 * WebViewEventHandler, and onClick passes that item to the handler's single-argument c, which
 * opens the nav item for kinds 0 and 1.
 */
package app.webview.support;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ItemClickListener implements View.OnClickListener {
    public final Function1 onItemClick;
    public final ListItem item;

    public ItemClickListener(WebViewEventHandler handler, ListItem listItem) {
        this.onItemClick = handler;
        this.item = listItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Function1 onItemClick = this.onItemClick;
        Intrinsics.checkNotNullParameter(onItemClick, "$onItemClick");
        ListItem item = this.item;
        Intrinsics.checkNotNullParameter(item, "$item");
        onItemClick.invoke(item);
    }
}
