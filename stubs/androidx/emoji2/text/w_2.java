// Stand-in for emoji2's emoji span (emoji2 internals), created only by DnsBootstrap's span callback.
package androidx.emoji2.text;

public final class w_2 {
    public final v_2 metadata;

    public w_2(v_2 metadata) {
        this.metadata = metadata;
    }
}
