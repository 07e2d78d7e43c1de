/*
 * Four constants with no fields or methods: NONE, then LEFT, CENTER and RIGHT.
 */
package app.webview.support;

public enum DrawerAlign {
    NONE,
    LEFT,
    CENTER,
    RIGHT
}
