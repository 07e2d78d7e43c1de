/*
 * Drives MainActivity under Robolectric to check the drawer, its toggle, the brand row and the
 * bottom bar built from channel list items. It covers which items show on which host, their glyphs
 * and labels, and where a tapped item goes. Each test installs a Channel through ShadowAppSetup
 * before setup, and tests that start several activities reset it between them. Host switches are
 * made by calling onPageStarted directly. idle() lets the 250 ms drawer animations finish before
 * views are checked.
 */
package com.cms.merchant.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.webview.support.BottomBarMode;
import app.webview.support.DrawerAlign;
import app.webview.support.ListItem;
import app.webview.support.TextAlignment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.Channel;
import testsupport.ShadowAppSetup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppSetup.class, instrumentedPackages = "core")
public class DrawerAndItemsTest {

    @After
    public void tearDown() {
        ShadowAppSetup.reset();
    }

    private static MainActivity start(Channel channel) {
        ShadowAppSetup.use(channel.build());
        // setup takes the activity through create, start and resume, so the returned activity
        // already has its chrome built.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View row, int index) {
        // Reads the text of a cell's child by index; in a cell with a glyph, 0 is the glyph and 1
        // the label.
        return ((TextView) ((ViewGroup) row).getChildAt(index)).getText().toString();
    }

    /**
     * Collects the label of every row in the drawer panel in order, which shows the items
     * currently listed.
     */
    private static List<String> drawerLabels(MainActivity a) {
        List<String> out = new ArrayList<>();
        ViewGroup panel = a.findViewById(R.id.drawer_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            out.add(((TextView) panel.getChildAt(i).findViewById(R.id.channel_drawer_item_label)).getText().toString());
        }
        return out;
    }

    @Test
    public void logoAndToggleFollowDrawerAlignElseLogoAlign() {
        int start = Gravity.START | Gravity.CENTER_VERTICAL;
        int end = Gravity.END | Gravity.CENTER_VERTICAL;
        // Each row is drawer alignment, logo alignment, the brand row's expected gravity, its
        // start margin in dp, and the child count plus L when the logo is the first child or T
        // otherwise. With a left drawer the row sits 44 dp in and the logo is not the first of its
        // two children. With no drawer only the logo remains and the logo alignment places it.
        Object[][] cases = {
            {DrawerAlign.LEFT, TextAlignment.RIGHT, start, 44, "2T"},
            {DrawerAlign.CENTER, TextAlignment.LEFT, Gravity.CENTER, 0, "2L"},
            {DrawerAlign.RIGHT, TextAlignment.LEFT, end, 0, "2L"},
            {DrawerAlign.NONE, TextAlignment.LEFT, start, 44, "1L"},
            {DrawerAlign.NONE, TextAlignment.CENTER, Gravity.CENTER, 0, "1L"},
            {DrawerAlign.NONE, TextAlignment.RIGHT, end, 0, "1L"},
        };
        for (Object[] c : cases) {
            Channel channel = new Channel();
            channel.drawerAlign = (DrawerAlign) c[0];
            channel.logoAlign = (TextAlignment) c[1];
            MainActivity a = start(channel);
            LinearLayout row = a.findViewById(R.id.chrome_brand_row);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) row.getLayoutParams();
            String name = c[0] + "/" + c[1];
            assertEquals(name, c[4], row.getChildCount() + (row.getChildAt(0) == a.chromeUi.logo ? "L" : "T"));
            assertEquals(name, (int) c[2], lp.gravity);
            // The dp margin is scaled by density and cut to an int, which is how the expected
            // pixel value is formed.
            assertEquals(name, (int) ((int) c[3] * a.getResources().getDisplayMetrics().density), lp.getMarginStart());
            ShadowAppSetup.reset();
        }
    }

    @Test
    public void bottomBarHasOneCellPerItemWithAllowedGlyphAndLabel() {
        Channel channel = new Channel();
        // ListItem arguments as used here are label, link, glyph, target and hidden flag. The
        // glyph " Home " is trimmed and lower-cased to home.
        channel.bottomItems = List.of(new ListItem("Home", "/", " Home ", "", false),
                new ListItem("Odd", "/odd", "house", "", false), new ListItem("Plain", "/plain", "", "", false));
        MainActivity a = start(channel);
        ViewGroup bar = a.findViewById(R.id.bottom_bar);

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(3, bar.getChildCount());
        assertEquals("home", text(bar.getChildAt(0), 0));
        assertEquals("Home", text(bar.getChildAt(0), 1));
        // house is not an allowed glyph, so its cell keeps an empty glyph view, while an empty
        // glyph leaves the third cell with only its label.
        assertEquals("", text(bar.getChildAt(1), 0));
        assertEquals("Odd", text(bar.getChildAt(1), 1));
        assertEquals(1, ((ViewGroup) bar.getChildAt(2)).getChildCount());
        assertEquals("Plain", text(bar.getChildAt(2), 0));
    }

    @Test
    public void bottomBarHiddenForModeNoneOrNoItems() {
        Channel none = new Channel();
        // Mode NONE and an empty item list both leave the bar gone and without cells, even after a
        // page start.
        none.bottomBarMode = BottomBarMode.NONE;
        Channel empty = new Channel();
        empty.bottomItems = List.of();
        for (Channel channel : new Channel[] {none, empty}) {
            MainActivity a = start(channel);
            a.webClient.onPageStarted(a.webView, "https://example.com/", null);
            ViewGroup bar = a.findViewById(R.id.bottom_bar);
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals(0, bar.getChildCount());
            ShadowAppSetup.reset();
        }
    }

    @Test
    public void memberOnlyBarShowsOnlyOnTheChannelsMemberHost() {
        Channel channel = new Channel();
        channel.memberOnlyBar = true;
        MainActivity a = start(channel);
        View bar = a.findViewById(R.id.bottom_bar);
        assertEquals(View.GONE, bar.getVisibility());

        // The member host is matched without regard to case; a mem host under another domain and
        // the bare domain both hide the bar again.
        a.webClient.onPageStarted(a.webView, "https://MEM.example.com/lobby", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        a.webClient.onPageStarted(a.webView, "https://mem.other.com/", null);
        assertEquals(View.GONE, bar.getVisibility());
        a.webClient.onPageStarted(a.webView, "https://example.com/", null);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void drawerListsHiddenItemsOnlyOnAMemberHost() {
        Channel channel = new Channel();
        // Wallet is marked hidden, so it is listed only while the page is on the member host, and
        // its empty glyph hides its icon view.
        channel.navItems = List.of(new ListItem("Home", "/", "home", "", false), new ListItem("Wallet", "/wallet", "", "", true));
        MainActivity a = start(channel);
        assertEquals(List.of("Home"), drawerLabels(a));

        a.webClient.onPageStarted(a.webView, "https://mem.example.com/", null);
        assertEquals(List.of("Home", "Wallet"), drawerLabels(a));
        View wallet = ((ViewGroup) a.findViewById(R.id.drawer_panel)).getChildAt(1);
        assertEquals(View.GONE, wallet.findViewById(R.id.channel_drawer_item_icon).getVisibility());

        a.webClient.onPageStarted(a.webView, "https://example.com/", null);
        assertEquals(List.of("Home"), drawerLabels(a));
    }

    @Test
    public void toggleOpensAndClosesOverlayClosesItemTapClosesAndOpens() {
        Channel channel = new Channel();
        channel.navItems = List.of(new ListItem("Support", "/support", "support_agent", "", false));
        MainActivity a = start(channel);
        View sheet = a.findViewById(R.id.drawer_backdrop);
        View overlay = a.findViewById(R.id.drawer_root);
        View toggle = a.findViewById(R.id.drawer_toggle);
        assertEquals(View.GONE, sheet.getVisibility());
        float parked = sheet.getTranslationX();
        // While closed, the sheet is gone and parked 280 dp to the left, off screen.
        assertEquals(-280 * a.getResources().getDisplayMetrics().density, parked, 1f);

        toggle.performClick();
        // 300 ms outlasts the 250 ms slide, so the sheet is checked at its final place.
        idle(300);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(0f, sheet.getTranslationX(), 0f);
        toggle.performClick();
        idle(300);
        assertEquals(View.GONE, sheet.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());

        toggle.performClick();
        idle(300);
        // Tapping the overlay closes an open drawer.
        overlay.performClick();
        idle(300);
        assertEquals(View.GONE, sheet.getVisibility());

        toggle.performClick();
        idle(300);
        ((ViewGroup) a.findViewById(R.id.drawer_panel)).getChildAt(0).performClick();
        // Tapping an item closes the drawer and loads its link joined to the current origin.
        idle(300);
        assertEquals(View.GONE, sheet.getVisibility());
        assertEquals("https://example.com/support", shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void noDrawerWhenDrawerAlignIsNone() {
        Channel channel = new Channel();
        channel.drawerAlign = DrawerAlign.NONE;
        MainActivity a = start(channel);
        // With no drawer the toggle is hidden, no rows are built and the sheet stays gone.
        assertEquals(View.GONE, a.chromeUi.drawerToggle.getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.drawer_panel)).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.drawer_backdrop).getVisibility());
    }

    @Test
    public void rootLinksJoinTheCurrentOriginElseTheStartUrlsAbsoluteLinksStay() {
        Channel channel = new Channel();
        channel.startUrl = "https://start.example.com:8443/app";
        // The link's leading space is trimmed. The origin comes from the current page, keeping its
        // port 8080 and dropping its path and query.
        channel.bottomItems = List.of(new ListItem("Promo", " /promo?x=1", "", "", false),
                new ListItem("Out", "https://other.example.org/x", "", "", false));
        MainActivity a = start(channel);
        ViewGroup bar = a.findViewById(R.id.bottom_bar);

        shadowOf(a.webView).pushEntryToHistory("https://mem.example.com:8080/a/b?q=1");
        bar.getChildAt(0).performClick();
        assertEquals("https://mem.example.com:8080/promo?x=1", shadowOf(a.webView).getLastLoadedUrl());

        // about:blank has no origin, so the start URL's origin, port 8443 included, is used
        // instead; an absolute link is loaded as given.
        a.webView.loadUrl("about:blank");
        bar.getChildAt(0).performClick();
        assertEquals("https://start.example.com:8443/promo?x=1", shadowOf(a.webView).getLastLoadedUrl());
        bar.getChildAt(1).performClick();
        assertEquals("https://other.example.org/x", shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void blankTargetGoesToAnotherAppAndAFailureLeavesThePage() {
        Channel channel = new Channel();
        channel.bottomItems = List.of(new ListItem("Chat", "/chat", "", "_blank", false));
        MainActivity a = start(channel);
        View cell = ((ViewGroup) a.findViewById(R.id.bottom_bar)).getChildAt(0);

        // A _blank item goes to another app as an ACTION_VIEW intent with the joined URL, and the
        // web view stays on the start page.
        cell.performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://example.com/chat", sent.getDataString());
        assertEquals("https://example.com/", shadowOf(a.webView).getLastLoadedUrl());

        // checkActivities(true) makes starting an activity that nothing resolves fail. The failure
        // is swallowed, no intent is recorded and the page is left as it was.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        cell.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("https://example.com/", shadowOf(a.webView).getLastLoadedUrl());
    }
}
