/*
 * Drives MainActivity under Robolectric to check the top chrome in each TopBarMode. It covers the
 * full-screen and back/forward corner modes, the plain and auto-hiding top bar with its pull
 * handle, the landscape override and the bar colours. Each test builds a Channel and hands it to
 * ShadowAppSetup before the activity is set up, and tearDown resets ShadowAppSetup. page()
 * simulates a navigation and idle() advances the main looper clock so delayed hides run. The
 * assertions read view visibility, the web container's top margin and the system UI flags.
 */
package com.cms.merchant.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.widget.ImageViewCompat;

import app.webview.support.ChromeUi;
import app.webview.support.TopBarMode;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import testsupport.Channel;
import testsupport.ShadowAppSetup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppSetup.class, instrumentedPackages = "core")
public class ChromeBarsTest {
    /**
     * Kept so a test can send configuration changes and can destroy an activity inside a loop.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        ShadowAppSetup.reset();
    }

    private MainActivity start(Channel channel) {
        // The channel is installed before setup runs, so the activity created by setup already
        // sees it.
        ShadowAppSetup.use(channel.build());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private MainActivity start(TopBarMode mode) {
        Channel c = new Channel();
        c.topBarMode = mode;
        return start(c);
    }

    /** A navigation as the WebView reports it. */
    private static void page(MainActivity a, String url) {
        // The entry goes into the shadow history first, so canGoBack and canGoForward already
        // reflect it when the started and finished callbacks run.
        shadowOf(a.webView).pushEntryToHistory(url);
        a.webClient.onPageStarted(a.webView, url, null);
        a.webClient.onPageFinished(a.webView, url);
    }

    private static void idle(long ms) {
        // Advances the paused main looper by the given time, running every task posted within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int vis(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static int webTop(MainActivity a) {
        // Equals the bar's height while the bar takes space above the page, and 0 when it does
        // not.
        return ((ViewGroup.MarginLayoutParams) a.webContainer.getLayoutParams()).topMargin;
    }

    private static boolean immersive(MainActivity a) {
        int flags = a.getWindow().getDecorView().getSystemUiVisibility();
        // Both hide flags must be set; hiding only the status bar does not count as immersive.
        return (flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 && (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the view that receives the event. Meta state 0 means no
        // modifier keys, and recycle hands the event back to the pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void fullscreenHidesTheBarAndTheSystemBars() {
        MainActivity a = start(TopBarMode.FULLSCREEN);
        // Even after a page load, FULLSCREEN keeps the bar gone, the page flush with the top and
        // the system bars hidden.
        page(a, "https://example.com/");
        assertEquals(View.GONE, vis(a, R.id.chrome_layout));
        assertEquals(0, webTop(a));
        assertTrue(immersive(a));
    }

    @Test
    public void backForwardCornersShowOnlyWhileHistoryAllowsAndWalkIt() {
        MainActivity a = start(TopBarMode.BACK_FORWARD);
        // The first page has no history, so neither corner shows.
        page(a, "https://example.com/");
        assertEquals(View.GONE, vis(a, R.id.chrome_back));
        assertEquals(View.GONE, vis(a, R.id.chrome_forward));

        page(a, "https://example.com/b");
        assertEquals(View.GONE, vis(a, R.id.chrome_layout));
        assertTrue(immersive(a));
        assertEquals(View.VISIBLE, vis(a, R.id.chrome_back));
        assertEquals(View.GONE, vis(a, R.id.chrome_forward));

        // The finished callback is sent by hand after the click, so the corners are recomputed
        // from the moved history: back hides and forward appears.
        a.findViewById(R.id.chrome_back).performClick();
        a.webClient.onPageFinished(a.webView, "https://example.com/");
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertEquals(View.GONE, vis(a, R.id.chrome_back));
        assertEquals(View.VISIBLE, vis(a, R.id.chrome_forward));

        a.findViewById(R.id.chrome_forward).performClick();
        assertEquals(1, shadowOf(a.webView).getGoForwardInvocations());
    }

    @Test
    public void topbarShowsAboveTheWebViewWithBackDimmedByHistory() {
        MainActivity a = start(TopBarMode.TOPBAR);
        page(a, "https://example.com/");
        View bar = a.findViewById(R.id.chrome_layout);
        ImageButton back = a.findViewById(R.id.chrome_scroll);

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertFalse(immersive(a));
        // The page starts exactly below the bar.
        assertEquals(bar.getLayoutParams().height, webTop(a));
        assertFalse(back.isEnabled());
        // With no history the back button is disabled and dimmed to 0.35 alpha; the second page
        // enables it at full alpha.
        assertEquals(0.35f, back.getAlpha(), 0.001f);

        page(a, "https://example.com/b");
        assertTrue(back.isEnabled());
        assertEquals(1.0f, back.getAlpha(), 0.001f);
        back.performClick();
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
    }

    @Test
    public void topbarHideHidesThreeSecondsAfterPageFinishWithBottomBarAndPageStartBringsBack() {
        MainActivity a = start(TopBarMode.TOPBAR_HIDE);
        assertEquals(0, webTop(a));
        page(a, "https://example.com/");
        // 2900 ms after the finish both bars still show. At 3900 ms, past the three-second hide,
        // both are gone and the pull handle chrome_reload appears.
        idle(2900);
        assertEquals(View.VISIBLE, vis(a, R.id.chrome_layout));
        assertEquals(View.VISIBLE, vis(a, R.id.bottom_bar));

        idle(1000);
        assertEquals(View.GONE, vis(a, R.id.chrome_layout));
        assertEquals(View.VISIBLE, vis(a, R.id.chrome_reload));
        assertEquals(View.GONE, vis(a, R.id.bottom_bar));

        // A page start alone brings both bars back and takes the handle away.
        a.webClient.onPageStarted(a.webView, "https://example.com/next", null);
        assertEquals(View.VISIBLE, vis(a, R.id.chrome_layout));
        assertEquals(View.GONE, vis(a, R.id.chrome_reload));
        assertEquals(View.VISIBLE, vis(a, R.id.bottom_bar));
    }

    @Test
    public void dragOnPullHandleRevealsBarOnlyPast48pxThenHidesAgain() {
        MainActivity a = start(TopBarMode.TOPBAR_HIDE);
        page(a, "https://example.com/");
        idle(4000);
        View handle = a.findViewById(R.id.chrome_reload);

        touch(handle, MotionEvent.ACTION_DOWN, 20, 10);
        // A down at y 10 and a move to y 58 is 48 px of travel, not enough. One more pixel (49 px)
        // reveals the bar, hides the handle and shows the bottom bar.
        touch(handle, MotionEvent.ACTION_MOVE, 20, 58);
        assertEquals(View.GONE, vis(a, R.id.chrome_layout));
        touch(handle, MotionEvent.ACTION_MOVE, 20, 59);
        assertEquals(View.VISIBLE, vis(a, R.id.chrome_layout));
        assertEquals(View.GONE, handle.getVisibility());
        assertEquals(View.VISIBLE, vis(a, R.id.bottom_bar));

        // The revealed bar hides itself again once the delay runs out, and the handle returns.
        idle(4000);
        assertEquals(View.GONE, vis(a, R.id.chrome_layout));
        assertEquals(View.VISIBLE, handle.getVisibility());
    }

    @Test
    public void shortTapOnPullHandleGoesToThePage() {
        MainActivity a = start(TopBarMode.TOPBAR_HIDE);
        page(a, "https://example.com/");
        idle(4000);
        View handle = a.findViewById(R.id.chrome_reload);
        List<String> seen = new ArrayList<>();
        // Records each event the web view gets as action@x, action 0 being down and 1 being up.
        a.webView.setOnTouchListener((v, e) -> seen.add(e.getActionMasked() + "@" + (int) e.getX()));

        touch(handle, MotionEvent.ACTION_DOWN, 20, 5);
        // 6 px across and 8 px down counts as a tap, so a down and an up are passed on to the web
        // view, both at the up position.
        touch(handle, MotionEvent.ACTION_UP, 26, 13);
        int[] h = new int[2];
        int[] w = new int[2];
        handle.getLocationOnScreen(h);
        a.webView.getLocationOnScreen(w);
        // The handle-relative x of 26 is moved into web view coordinates by the difference of the
        // two screen positions.
        int x = 26 + h[0] - w[0];
        assertEquals(List.of("0@" + x, "1@" + x), seen);

        // 20 px of travel is no tap
        touch(handle, MotionEvent.ACTION_DOWN, 20, 5);
        touch(handle, MotionEvent.ACTION_UP, 20, 25);
        assertEquals(2, seen.size());
        // The 20 px drag also stays under the 48 px reveal, so the bar is still gone.
        assertEquals(View.GONE, vis(a, R.id.chrome_layout));
    }

    @Test
    public void landscapeHidesBothBarsEvenOnPageStartAndPortraitRestoresPerMode() {
        // Each mode gets its own activity, torn down and reset at the end of the loop because
        // tearDown runs only once per test.
        for (TopBarMode mode : new TopBarMode[] {TopBarMode.TOPBAR, TopBarMode.TOPBAR_HIDE}) {
            MainActivity a = start(mode);
            page(a, "https://example.com/");
            idle(4000);
            Configuration cfg = new Configuration(a.getResources().getConfiguration());
            cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
            controller.configurationChange(cfg);
            // A page load in landscape must not bring the bars back, and the page then starts at
            // the top.
            page(a, "https://example.com/b");
            assertEquals(mode.name(), View.GONE, vis(a, R.id.chrome_layout));
            assertEquals(View.GONE, vis(a, R.id.bottom_bar));
            assertEquals(0, webTop(a));

            cfg.orientation = Configuration.ORIENTATION_PORTRAIT;
            controller.configurationChange(cfg);
            // Portrait shows both bars again. 4 s later only TOPBAR keeps its bar, while
            // TOPBAR_HIDE has hidden it again.
            assertEquals(mode.name(), View.VISIBLE, vis(a, R.id.chrome_layout));
            assertEquals(View.VISIBLE, vis(a, R.id.bottom_bar));
            idle(4000);
            assertEquals(mode.name(), mode == TopBarMode.TOPBAR ? View.VISIBLE : View.GONE, vis(a, R.id.chrome_layout));
            controller.pause().stop().destroy();
            ShadowAppSetup.reset();
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void startingInLandscapeKeepsBothBarsHidden() {
        MainActivity a = start(TopBarMode.TOPBAR);
        page(a, "https://example.com/");
        assertEquals(View.GONE, vis(a, R.id.chrome_layout));
        assertEquals(View.GONE, vis(a, R.id.bottom_bar));
    }

    @Test
    public void barColourAndTintComeFromConfigElseFallbacks() {
        // Each case is bar colour, text colour, expected bar colour and expected tint. Valid
        // values are used as given, while an unparseable colour and a blank one fall back to
        // #0a1957 and #ffffff.
        String[][] cases = {{"#112233", "#445566", "#112233", "#445566"}, {"teal-ish", " ", "#0a1957", "#ffffff"}};
        for (String[] c : cases) {
            Channel channel = new Channel();
            channel.barColor = c[0];
            channel.textColor = c[1];
            MainActivity a = start(channel);
            ChromeUi chrome = a.chromeUi;
            int bar = android.graphics.Color.parseColor(c[2]);
            int text = android.graphics.Color.parseColor(c[3]);
            // The bar colour fills both the top and the bottom bar, and the text colour tints all
            // four top-bar buttons.
            assertEquals(bar, ((ColorDrawable) chrome.topBar.getBackground()).getColor());
            assertEquals(bar, ((ColorDrawable) a.findViewById(R.id.bottom_bar).getBackground()).getColor());
            for (ImageButton b : new ImageButton[] {chrome.backButton, chrome.drawerToggle, chrome.topLeftButton, chrome.topRightButton}) {
                assertEquals(text, ImageViewCompat.getImageTintList(b).getDefaultColor());
            }
            controller.pause().stop().destroy();
            ShadowAppSetup.reset();
        }
    }
}
