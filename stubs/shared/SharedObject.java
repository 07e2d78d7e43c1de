// Stand-in for emoji2's font-request helper object, only null-checked by TaskRunnable kind 6.
package shared;

public final class SharedObject {
}
