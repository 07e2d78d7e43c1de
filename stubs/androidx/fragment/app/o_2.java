// Stand-in for the fragment manager's back stack internals that BackPressHandler's fragment-manager
// path reads; the program only builds the MainActivity form of BackPressHandler, so none of this runs.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.HashMap;

public final class o_2 {
    /** The back-pressed callback's enabled flag. */
    public static final class Callback {
        public boolean a;
    }

    /** The dispatcher that gets the press when nothing is popped. */
    public static final class Dispatcher {
        public void c() {
            throw new UnsupportedOperationException("stand-in for the back-pressed dispatcher");
        }
    }

    /** The active fragment store. */
    public static final class Store {
        public final HashMap c_2 = new HashMap();
    }

    public boolean b;
    public final Store c = new Store();
    public ArrayList d;
    public final Dispatcher f = new Dispatcher();
    public final Callback g = new Callback();
    public final ArrayList B = new ArrayList();
    public final ArrayList C = new ArrayList();

    public void a() {
        throw new UnsupportedOperationException("stand-in for fragment back stack internals");
    }

    public void e(boolean allowStateLoss) {
        throw new UnsupportedOperationException("stand-in for fragment back stack internals");
    }

    public void f(boolean allowStateLoss) {
        throw new UnsupportedOperationException("stand-in for fragment back stack internals");
    }

    public void j(ArrayList records, ArrayList isPop) {
        throw new UnsupportedOperationException("stand-in for fragment back stack internals");
    }

    public void k() {
        throw new UnsupportedOperationException("stand-in for fragment back stack internals");
    }
}
