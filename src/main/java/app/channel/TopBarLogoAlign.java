package app.channel;

/**
 * Declaration order fixes ordinal() and values(), so reordering the constants changes both.
 */
public enum TopBarLogoAlign {
    LEFT,
    CENTER,
    RIGHT;

    public static final E0.a_2 factory = new E0.a_2(14);

    TopBarLogoAlign() {}
}
