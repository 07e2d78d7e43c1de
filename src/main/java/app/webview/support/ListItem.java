package app.webview.support;

/**
 * One drawer or bottom-bar entry of the channel config: its label, link, icon name, link target
 * (_blank opens another app) and whether it shows only on a member host.
 */
public final class ListItem {
    public final String label;
    public final String url;
    public final String icon;
    public final String target;
    public final boolean hidden;

    public ListItem(String label, String url, String icon, String target, boolean hidden) {
        this.label = label;
        this.url = url;
        this.icon = icon;
        this.target = target;
        this.hidden = hidden;
    }
}
