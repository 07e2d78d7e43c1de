/*
 * Animation update listener that, on every frame, reads the ContainerHost stored in a shared
 * Holder and invalidates its container's parent view.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;

import core.Holder;
import widget.ContainerHost;

public final class InvalidatingUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Read on each frame, so its value must be a ContainerHost whose container has a View parent
     * while the animation runs.
     */
    public final Holder owner;

    public InvalidatingUpdateListener(final Holder owner, final View view) {
        this.owner = owner;
    }

    // Redraws the container's parent on every animation frame.
    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        ((View) ((ContainerHost) owner.value).container.getParent()).invalidate();
    }
}
