// Stand-in for emoji2's shared editable factory (edit-text watcher internals), installed only by
// DnsBootstrap's EditText form, which no program path calls.
package edit;

import android.text.Editable;

public final class WatcherFactory extends Editable.Factory {
    public static final Object LOCK = new Object();
    public static volatile WatcherFactory instance;
    public static Class changeWatcherClass;
}
