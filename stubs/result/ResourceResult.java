// Stand-in for a font-request result (status code and payload), read only by DnsBootstrap's
// dispatchResult (androidx.core font-request internals).
package result;

public final class ResourceResult {
    public int code;
    public Object payload;
}
