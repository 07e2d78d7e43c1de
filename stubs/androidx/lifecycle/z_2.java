// Stand-in for the process lifecycle owner's counters and registry (lifecycle dispatch internals),
// named only by TaskRunnable kind 7.
package androidx.lifecycle;

public final class z_2 {
    public int a;
    public int b;
    public boolean c_2;
    public boolean d;
    public t_2 f;
}
