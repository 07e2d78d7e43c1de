// Stand-in for the lifecycle registry that z_2 dispatches events to (lifecycle dispatch internals),
// named only by TaskRunnable kind 7.
package androidx.lifecycle;

public final class t_2 {
    public void d(l_2 event) {
        throw new UnsupportedOperationException("stand-in for lifecycle dispatch");
    }
}
