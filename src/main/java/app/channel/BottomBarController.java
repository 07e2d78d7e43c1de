/*
 * Drives a bottom bar's visibility from a set of flags, sliding it in or out through SlideRunnable
 * steps posted to the bar view. setBarShown stores the wanted state in shown and then either
 * applies it at once through refresh or defers the slide. The posted steps check enabled and shown
 * again when they run, so a later call overrides an earlier one still queued.
 */
package app.channel;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Slides the bottom bar in and out. When [pinned], the shown state is applied without animation.
 */
public final class BottomBarController
{
    public final Activity activity;
    public final LinearLayout bar;
    public boolean shown;
    public boolean active;
    public boolean enabled;
    public boolean pinned;
    public boolean suppressed;
    /**
     * Colour of the cells' icons and labels, set from the channel config.
     */
    public int textColor;
    public int scrollOffset;

    /**
     * The bar starts shown and active, while enabled and pinned start false, so setBarShown
     * changes nothing until one of those two is set.
     */
    public BottomBarController(Activity activity, LinearLayout barView)
    {
        this.activity = activity;
        this.bar = barView;
        this.shown = true;
        this.active = true;
    }

    public final void refresh()
    {
        boolean inactive = !this.active || this.suppressed;
        boolean show = inactive && this.enabled && this.shown && !this.pinned;
        bar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void setBarShown(boolean show, boolean animated)
    {
        if (!this.enabled || this.pinned) {
            if (this.pinned) {
                this.shown = show;
                refresh();
            }
            return;
        }

        this.shown = show;
        View barView = this.bar;
        // Stopping any running slide keeps an old animation from moving the bar after the new
        // state is stored.
        barView.animate().cancel();

        if (!animated) {
            barView.setTranslationY(0.0f);
            refresh();
            return;
        }

        if (show) {
            // The bar is already visible and at rest, so there is nothing to slide in.
            if (barView.getVisibility() == View.VISIBLE && barView.getTranslationY() == 0.0f) {
                return;
            }
            barView.post(new SlideRunnable(this, 0));
        } else {
            if (barView.getVisibility() == View.VISIBLE) {
                barView.post(new SlideRunnable(this, 1));
            }
        }
    }
}
