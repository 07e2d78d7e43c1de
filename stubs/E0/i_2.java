// Stand-in for the disk cache whose monitor WebViewEventHandler's default kind holds (disk cache
// internals); no program path creates one.
package E0;

public final class i_2 {
}
