/*
 * Manages a side navigation drawer shown over a scrim. render fills itemContainer with one
 * inflated row per ListItem, and close slides the drawer off to the left while fading the scrim
 * out. Each row gets a NavItemClickListener, which closes the drawer and then passes the row's
 * item to itemClickListener. render reads items, showHidden, textColor and itemClickListener as
 * they are at the moment it runs, so changes to them take effect only on the next render.
 */
package app.channel;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.webview.support.ListItem;
import com.cms.merchant.webview.R;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class NavDrawer
{
    public final Activity activity;
    public final View scrim;
    public final View drawerView;
    public final ImageView logo;
    public final LinearLayout itemContainer;
    public final ImageButton closeButton;

    public boolean open;
    public boolean enabled;
    public int textColor;
    /**
     * Holds ListItem elements, since render casts each one; it starts empty, so a render before
     * items is set builds no rows.
     */
    public List items;
    public boolean showHidden;
    public Function1 itemClickListener;

    public NavDrawer(Activity activity, View scrim, View drawerView, ImageView logo, LinearLayout itemContainer, ImageButton closeButton)
    {
        this.activity = activity;
        this.scrim = scrim;
        this.drawerView = drawerView;
        this.logo = logo;
        this.itemContainer = itemContainer;
        this.closeButton = closeButton;
        this.items = CollectionsKt.emptyList();
    }

    public final void close()
    {
        // Clearing open before animating means repeated calls start the close animation only once.
        if (!this.open) {
            return;
        }
        this.open = false;

        View drawerView = this.drawerView;
        int i = drawerView.getWidth();
        if (i <= 0) {
            // An unmeasured drawer reports width 0, so 280 dp is used to give the slide a
            // distance.
            i = (int) (280 * activity.getResources().getDisplayMetrics().density);
        }
        float targetX = -i;
        drawerView.animate().translationX(targetX).setDuration(250L).withEndAction(new DrawerHideRunnable(this, 1)).start();

        View scrim = this.scrim;
        scrim.animate().alpha(0.0f).setDuration(250L).withEndAction(new DrawerHideRunnable(this, 2)).start();
    }

    public final void render()
    {
        ArrayList displayItems;
        Function1 currentClickListener = this.itemClickListener;
        if (currentClickListener == null)
            return;

        Iterable allItems = this.items;
        boolean isContentItem = this.showHidden;

        ArrayList filtered = new ArrayList();
        for (Object element : allItems) {
            ListItem item = (ListItem) element;
            // Hidden items are kept only when showHidden is set, e.g. items A, hidden B and C with
            // showHidden false give rows A and C.
            if (!item.hidden || isContentItem) {
                filtered.add(element);
            }
        }
        displayItems = filtered;

        LinearLayout container = this.itemContainer;
        // Old rows are removed first, so each render replaces the list instead of adding to it.
        container.removeAllViews();
        Activity ctx = activity;
        int primaryColor = textColor;

        LayoutInflater inflater = LayoutInflater.from(ctx);

        Iterator iterator = displayItems.iterator();
        while (iterator.hasNext()) {
            ListItem item = (ListItem) iterator.next();
            View itemView = inflater.inflate(R.layout.channel_drawer_item, container, false);

            TextView labelView = itemView.findViewById(R.id.channel_drawer_item_label);
            TextView iconView = itemView.findViewById(R.id.channel_drawer_item_icon);

            labelView.setText(item.label);
            labelView.setTextColor(primaryColor);

            String rawIconName = item.icon;
            if (rawIconName.length() > 0) {
                // An unknown name maps to an empty string, so the icon view stays visible but
                // shows no text.
                String iconChar = MaterialIcons.toKnownIconName(rawIconName);
                Typeface symbolsFace = MaterialIcons.loadIconTypeface(ctx);
                if (symbolsFace != null)
                    iconView.setTypeface(symbolsFace);
                iconView.setText(iconChar);
                iconView.setTextColor(primaryColor);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new NavItemClickListener(this, currentClickListener, item));
            container.addView(itemView);
        }
    }
}
