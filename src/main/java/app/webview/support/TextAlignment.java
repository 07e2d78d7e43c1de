/*
 * Three alignment constants.
 */
package app.webview.support;

public enum TextAlignment {
    LEFT,
    CENTER,
    RIGHT;

    TextAlignment() {
    }
}
