// Stand-in for the task that passes a font-request failure code on the handler's thread (androidx.core
// font-request internals), posted only by DnsBootstrap's dispatchResult, which no program path calls.
package overlay;

import core.ResultCallback;

public final class OverlayHideTask implements Runnable {
    public final ResultCallback callback;
    public final int code;

    public OverlayHideTask(ResultCallback callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("stand-in for font-request failure delivery");
    }
}
