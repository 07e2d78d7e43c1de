// Stand-in for emoji2's font-request metadata loader internals (TaskRunnable kind 6,
// BackgroundInitTask's default kind); emoji2 is not on the class path and no program path reaches it.
package androidx.emoji2.text;

import android.content.Context;

import java.util.concurrent.Executor;

public final class q_2 {
    public Context a;
    public shared.SharedObject c;
    public final Object d = new Object();
    public Executor f;
    public utils.UrlUtilsKt h;

    public fonts.FontResult c() {
        throw new UnsupportedOperationException("stand-in for emoji2's font fetch");
    }

    public void a() {
        throw new UnsupportedOperationException("stand-in for emoji2's loader clean-up");
    }

    public void i(l_2 callback) {
        throw new UnsupportedOperationException("stand-in for emoji2's metadata load start");
    }
}
