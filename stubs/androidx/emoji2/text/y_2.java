// Stand-in for emoji2's Spannable wrapper (emoji2 internals), created only by DnsBootstrap's span
// callback; it sets spans on the text it wraps.
package androidx.emoji2.text;

import android.text.Spannable;

public final class y_2 {
    public final Spannable spannable;

    public y_2(Spannable spannable) {
        this.spannable = spannable;
    }

    public void setSpan(Object what, int start, int end, int flags) {
        spannable.setSpan(what, start, end, flags);
    }
}
