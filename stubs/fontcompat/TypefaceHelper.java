// Stand-in for the typeface-compat implementation that builds a Typeface from font results, named
// only by TaskRunnable kind 6 (emoji2 internals).
package fontcompat;

import android.content.Context;
import android.graphics.Typeface;

public final class TypefaceHelper {
    public static TypefaceHelper impl;

    public Typeface createFromFontInfo(Context context, fonts.FontResult[] fonts, int style) {
        throw new UnsupportedOperationException("stand-in for typeface-compat internals");
    }
}
