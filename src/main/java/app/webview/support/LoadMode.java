/*
 * The two load modes; code branches on their ordinals, so their order matters.
 */
package app.webview.support;

public enum LoadMode {
    NORMAL,
    RESCUE
}
