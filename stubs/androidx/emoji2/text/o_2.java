// Stand-in for emoji2's span-processing callback (emoji2 internals) that DnsBootstrap implements; no
// program path calls its members.
package androidx.emoji2.text;

public interface o_2 {
    boolean b(CharSequence charSequence, int start, int end, v_2 emojiMetadata);

    Object d();
}
