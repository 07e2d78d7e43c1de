// Stand-in for a library-internal deferred action (TaskRunnable kind 5); no program path creates one.
package deferred;

public final class DeferredAction {
    public static void runDeferred(DeferredAction action) {
        throw new UnsupportedOperationException("stand-in for a library-internal deferred action");
    }
}
