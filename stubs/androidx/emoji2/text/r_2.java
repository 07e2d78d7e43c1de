// Stand-in for emoji2's font-request config (emoji font loading internals) that holds the metadata
// loader, read only by BackgroundInitTask's default kind.
package androidx.emoji2.text;

public final class r_2 {
    public q_2 a;
}
