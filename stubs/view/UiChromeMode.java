// Stand-in for the view animator that fades the action-mode view (action-mode callback internals),
// used only by DnsBootstrap's onDestroyActionMode. (Unrelated to the TopBarMode enum.)
package view;

import compat.FadeOutListener;

public final class UiChromeMode {
    public void cancel() {
        throw new UnsupportedOperationException("stand-in for the action-mode view animator");
    }

    public void alpha(float value) {
        throw new UnsupportedOperationException("stand-in for the action-mode view animator");
    }

    public void setListener(FadeOutListener listener) {
        throw new UnsupportedOperationException("stand-in for the action-mode view animator");
    }
}
