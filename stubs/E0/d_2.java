// Stand-in for the disk cache editor that WebViewEventHandler's default kind detaches after an
// IOException (disk cache editor internals); no program path creates one.
package E0;

public final class d_2 {
    public void c() {
        throw new UnsupportedOperationException("stand-in for the disk cache editor");
    }
}
