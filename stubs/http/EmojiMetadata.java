// Stand-in for emoji2's metadata repository (a typeface with its metadata list), named only by
// TaskRunnable kind 6.
package http;

import android.graphics.Typeface;

public final class EmojiMetadata {
    public final Typeface typeface;
    public final Object metadata;

    public EmojiMetadata(Typeface typeface, Object metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
