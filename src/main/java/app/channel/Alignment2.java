package app.channel;

public enum Alignment2 {
    NONE,
    LEFT,
    CENTER,
    RIGHT;

    public static final shared.SharedObject Companion = new shared.SharedObject(13);
}
