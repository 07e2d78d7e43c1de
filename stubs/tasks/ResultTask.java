// Stand-in for the task that delivers a font-request payload on the handler's thread (androidx.core
// font-request internals), posted only by DnsBootstrap's dispatchResult, which no program path calls.
package tasks;

import core.ResultCallback;

public final class ResultTask implements Runnable {
    public final ResultCallback callback;
    public final int kind;
    public final Object payload;

    public ResultTask(ResultCallback callback, int kind, Object payload) {
        this.callback = callback;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("stand-in for font-request result delivery");
    }
}
