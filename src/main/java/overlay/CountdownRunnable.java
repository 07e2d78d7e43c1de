/*
 * Tasks of the loading overlay. Kind 2 is one tick of the ten-second countdown: it lowers
 * secondsLeft by one and shows it, re-posting itself a second later while time is left; at 0 the
 * count view shows the overlay's detail text instead and the countdown ends.
 */
package overlay;

public final class CountdownRunnable implements Runnable {
    public final int kind;
    public final LoadingOverlay overlay;

    public CountdownRunnable(int kind, LoadingOverlay overlay) {
        this.kind = kind;
        this.overlay = overlay;
    }

    @Override
    public void run() {
        LoadingOverlay ov = overlay;
        // A tick that is no longer the overlay's current one (restarted or hidden) does nothing.
        if (ov.countdownTask != this) {
            return;
        }
        int left = Math.max(ov.secondsLeft - 1, 0);
        ov.secondsLeft = left;
        if (left > 0) {
            ov.countView.setText(String.valueOf(left));
            ov.handler.postDelayed(this, 1000L);
        } else {
            ov.countView.setText(ov.detailText);
            ov.countdownTask = null;
        }
    }
}
