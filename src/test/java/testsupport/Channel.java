/*
 * Mutable set of ChannelConfig fields with plain defaults: a test assigns the public fields it
 * needs and then calls build. build passes them positionally with the fixed name "Test" and code
 * "test".
 */
package testsupport;

import app.webview.support.BottomBarMode;
import app.webview.support.ChannelConfig;
import app.webview.support.DrawerAlign;
import app.webview.support.ListItem;
import app.webview.support.TextAlignment;
import app.webview.support.TopBarMode;

import java.util.ArrayList;
import java.util.List;

/** A channel config for tests: the fields start as a plain channel, a test changes what it needs. */
public final class Channel {
    public String startUrl = "https://example.com/";
    public String primaryHost = "example.com";
    public boolean rescueSupported = true;
    public List<String> fallbackBaseUrls = new ArrayList<>(List.of("https://www.example.net/"));
    /**
     * Empty magic makes the probe compare against CMSAPK.
     */
    public String reachabilityMagic = "";
    public boolean bridgeInNormalMode = false;
    public TopBarMode topBarMode = TopBarMode.TOPBAR;
    public TextAlignment logoAlign = TextAlignment.LEFT;
    public DrawerAlign drawerAlign = DrawerAlign.LEFT;
    public List<ListItem> navItems = new ArrayList<>(List.of(new ListItem("Home", "/", "home", "", false)));
    public BottomBarMode bottomBarMode = BottomBarMode.MENU_4;
    public List<ListItem> bottomItems = new ArrayList<>(List.of(new ListItem("Home", "/", "home", "", false)));
    public String barColor = "#0a1957";
    public String textColor = "#ffffff";
    public boolean memberOnlyBar = false;

    /**
     * Fields are read at call time, so changes must come first; each call makes a new
     * ChannelConfig but passes the same list instances.
     */
    public ChannelConfig build() {
        return new ChannelConfig("Test", startUrl, "test", primaryHost, rescueSupported, fallbackBaseUrls,
                reachabilityMagic, bridgeInNormalMode, topBarMode, logoAlign, drawerAlign, navItems,
                bottomBarMode, bottomItems, barColor, textColor, memberOnlyBar);
    }
}
