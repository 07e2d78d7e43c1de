// Stand-in for emoji2's font-config lookup (emoji font loading internals), called only by
// BackgroundInitTask's default kind.
package L0;

import android.content.Context;

public final class l_2 {
    public static androidx.emoji2.text.r_2 k(Context context) {
        throw new UnsupportedOperationException("stand-in for emoji2's font-config lookup");
    }
}
