// Stand-in for emoji2's span factory (emoji2 internals), only null-checked by DnsBootstrap's span
// callback.
package emoji;

public final class SpanSource {
}
