/*
 * Three alignment constants, plus a static E0.a_2 created with 14.
 */
package app.webview.support;

public enum TextAlignment {
    LEFT,
    CENTER,
    RIGHT;

    TextAlignment() {
    }
}
