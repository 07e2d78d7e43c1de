// Stand-in for the font-request result callback that DnsBootstrap's dispatchResult hands to the
// tasks it posts (androidx.core font-request internals); no program path creates that form.
package core;

public interface ResultCallback {
}
