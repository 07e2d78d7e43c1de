// Stand-in for emoji2's metadata reader and metadata-loader callback, named only by TaskRunnable kind
// 6. (The prewarm fields that other versions kept under this name live in core.AppSetup.)
package utils;

import java.nio.MappedByteBuffer;

public class UrlUtilsKt {
    public static Object readMetadata(MappedByteBuffer buffer) {
        throw new UnsupportedOperationException("stand-in for emoji2's metadata reader");
    }

    public void onLoaded(http.EmojiMetadata metadata) {
        throw new UnsupportedOperationException("stand-in for emoji2's loader callback");
    }

    public void onFailed(Throwable error) {
        throw new UnsupportedOperationException("stand-in for emoji2's loader callback");
    }
}
