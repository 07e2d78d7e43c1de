// Stand-in for emoji2's load-callback wrapper (emoji font loading internals), created only by
// BackgroundInitTask's default kind.
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

public final class l_2 {
    public final L0.d_2 callback;
    public final ThreadPoolExecutor executor;

    public l_2(L0.d_2 callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }
}
