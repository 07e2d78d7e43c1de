// Stand-in for the library-internal helper that memory-maps a font file by Uri, named only by
// TaskRunnable kind 6 (emoji2 internals).
package collections;

import android.content.Context;
import android.net.Uri;

import java.nio.MappedByteBuffer;

public final class IoHelpers {
    public static MappedByteBuffer mmap(Context context, Uri uri) {
        throw new UnsupportedOperationException("stand-in for a font file mapping helper");
    }
}
