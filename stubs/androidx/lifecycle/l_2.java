// Stand-in for the lifecycle events that TaskRunnable kind 7 dispatches (lifecycle dispatch
// internals).
package androidx.lifecycle;

public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
