// Stand-in for an androidx.activity internal that holds one pending Runnable; only TaskRunnable kind 4
// names it, and no program path creates one.
package androidx.activity;

public final class k_2 {
    public Runnable b;
}
