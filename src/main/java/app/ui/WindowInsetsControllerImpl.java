/*
 * Wraps a window's platform WindowInsetsController so that the InsetsControllerBase operations
 * show or hide all system bars, or hand the controller to InsetsControllerCalls for configuration.
 */
package app.ui;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import compat.InsetsControllerCalls;
import core.Holder;
import platform.InsetsControllerBase;

public final class WindowInsetsControllerImpl extends InsetsControllerBase {

    public final WindowInsetsController controller;

    public WindowInsetsControllerImpl(
            final Window window,
            final Holder owner
    ) {
        super(0);

        // Fetched once, so every later call acts on this one window's controller.
        controller = window.getInsetsController();
    }

    @Override
    public final void hideSystemBars() {
        // systemBars() covers both status and navigation bars together.
        controller.hide(WindowInsets.Type.systemBars());
    }

    @Override
    public final void configureController() {
        InsetsControllerCalls.configure(controller);
    }

    @Override
    public final void showSystemBars() {
        controller.show(WindowInsets.Type.systemBars());
    }
}
