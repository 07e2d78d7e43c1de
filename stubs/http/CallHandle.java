// Stand-in for a library-internal call handle, only null-checked by TaskRunnable kind 9.
package http;

public final class CallHandle {
}
