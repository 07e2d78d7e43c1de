package app.channel;

public enum MenuState {
    NONE,
    MENU_4,
    MENU_5;

    public static final shared.SharedObject Companion = new shared.SharedObject(12);
}
