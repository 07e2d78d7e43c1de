// Stand-in for a font provider's query result (result code and font file Uri), read only by
// TaskRunnable kind 6 (emoji2 internals).
package fonts;

import android.net.Uri;

public final class FontResult {
    public int resultCode;
    public Uri uri;
}
