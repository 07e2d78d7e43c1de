// Stand-in for emoji2's per-emoji metadata (emoji2 internals); DnsBootstrap's span callback reads its
// flags.
package androidx.emoji2.text;

public final class v_2 {
    public int c;
}
