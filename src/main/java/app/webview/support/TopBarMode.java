package app.webview.support;

/**
 * The channel's top bar mode. MainActivity and ChromeUi switch on ordinal(), so the order matters.
 */
public enum TopBarMode {
    FULLSCREEN,
    BACK_FORWARD,
    TOPBAR,
    TOPBAR_HIDE
}
