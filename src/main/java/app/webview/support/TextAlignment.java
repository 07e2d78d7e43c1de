/*
 * Three alignment constants, plus a static E0.a_2 created with 14.
 */
package app.webview.support;

public enum TextAlignment {
    LEFT,
    CENTER,
    RIGHT;

    public static final E0.a_2 factory = new E0.a_2(14);

    TextAlignment() {
    }
}
