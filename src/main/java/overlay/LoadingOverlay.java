/*
 * The loading overlay that covers the page while a load sequence runs: a title (loading or
 * loading_deep), a count view with the ten-second countdown, and the detail text the count view
 * shows once the countdown has run out. MainActivity restarts the countdown; switchToRescue fades
 * the overlay out, and hide() takes it away at once.
 */
package overlay;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public final class LoadingOverlay {
    public final View root;
    public final TextView titleView;
    public final TextView countView;
    /** Main-thread handler that runs the countdown ticks. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The posted tick, or null when no countdown runs. */
    public CountdownRunnable countdownTask;
    /** Shown in the count view once the countdown reaches 0 (loading_connecting). */
    public String detailText = "";
    public int secondsLeft;

    public LoadingOverlay(View root, TextView title, TextView count) {
        this.root = root;
        this.titleView = title;
        this.countView = count;
    }

    /** Stops the countdown and hides the overlay at once, leaving it opaque for its next show. */
    public void hide() {
        CountdownRunnable task = countdownTask;
        if (task != null) {
            handler.removeCallbacks(task);
        }
        countdownTask = null;
        root.animate().cancel();
        root.setVisibility(View.GONE);
        root.setAlpha(1.0f);
    }
}
