/*
 * Three constants with no fields or methods, NONE first, then MENU_4 and MENU_5.
 */
package app.webview.support;

public enum BottomBarMode {
    NONE,
    MENU_4,
    MENU_5
}
