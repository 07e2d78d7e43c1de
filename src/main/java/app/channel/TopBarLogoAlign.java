/*
 * Defines exactly three constants naming left, center or right placement.
 */
package app.channel;

public enum TopBarLogoAlign {
    LEFT,
    CENTER,
    RIGHT;

    TopBarLogoAlign() {}
}
