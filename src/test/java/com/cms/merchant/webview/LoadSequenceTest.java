/*
 * Checks MainActivity's load sequence: the first load, timeouts, rescue retries, moving on to the
 * next URL, error pages and render-process loss. Each test sets fields on a testsupport.Channel,
 * hands the built ChannelConfig to ShadowAppSetup, then launches. Timers are fired by moving the
 * paused main looper's clock forward. The activity's own webClient is called directly with
 * hand-built requests and errors. Progress is read from activity fields: loadSerial (one more for
 * each load started), loadMode, the timeout fields, and the overlay's countdown task.
 */
package com.cms.merchant.webview;

import static android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import app.webview.support.ChannelConfig;
import app.webview.support.LoadMode;
import app.webview.support.LoadResultTask;
import app.webview.support.TimeoutRunnable;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import testsupport.Channel;
import testsupport.ShadowAppSetup;

/** The load sequence of MainActivity, driven through its own client, handlers and timers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppSetup.class, instrumentedPackages = "core")
public class LoadSequenceTest {
    /**
     * START and NEXT are the two URLs the sequence alternates between in these tests, START first.
     */
    static final String START = "https://example.com/", NEXT = "https://www.example.net/";
    /**
     * Tests change this channel's fields before calling launch(), which builds the config only
     * then.
     */
    final Channel channel = new Channel();

    @After
    public void tearDown() {
        ShadowAppSetup.reset();
    }

    /**
     * The config has to be installed before buildActivity, because the activity reads it during
     * setup.
     */
    ActivityController<MainActivity> launch() {
        ShadowAppSetup.use(channel.build());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * idleFor moves the looper clock forward by ms and runs every task that falls due in that time
     * in order, so chained timers fire as they would in real time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Last URL passed to loadUrl; null when the activity loaded nothing.
     */
    static String url(MainActivity a) {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    /**
     * Error and notice pages arrive through loadDataWithBaseURL, so the check looks for the string
     * resource's text in that HTML.
     */
    static boolean shows(MainActivity a, int text) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(a.webView).getLastLoadDataWithBaseURL();
        return page != null && page.data.contains(a.getString(text));
    }

    /**
     * Only the URL and the main-frame flag vary between tests; every other field is fixed.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net"; }
        };
    }

    /**
     * The loop runs once with no config at all and once with a config whose primary host is
     * invalid.local. Both show the not-configured page, load nothing and never create a webClient.
     */
    @Test
    public void missingConfigOrInvalidLocalShowsNotConfiguredAndLoadsNothing() {
        channel.primaryHost = "invalid.local";
        for (ChannelConfig config : Arrays.asList(null, channel.build())) {
            ShadowAppSetup.use(config);
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(shows(a, R.string.channel_not_configured_body));
            assertNull(url(a));
            assertNull(a.webClient);
        }
    }

    @Test
    public void timeoutsRetryInRescueThenWalkTwoRoundsToTheNetworkErrorPage() {
        // The padded start URL, which has no slash, is loaded as START, so it is trimmed and
        // normalised.
        channel.startUrl = " https://example.com ";
        MainActivity a = launch().get();
        assertEquals(START, url(a));
        idle(3800);
        assertEquals(1, a.loadSerial);
        idle(400); // the normal timeout (4000 ms) retries the same URL in rescue
        assertEquals(2, a.loadSerial);
        assertEquals(LoadMode.RESCUE, a.loadMode);
        assertEquals(START, url(a));
        idle(39500);
        assertEquals(2, a.loadSerial);
        // The rescue load began at 4000 ms, so its 40000 ms timeout fires at 44000 and NEXT loads
        // (serial 3). START follows at 84000 (serial 4), then NEXT at 124000 (serial 5), and the
        // error page appears at 164000. The error page starts no load, and 100 s more of idling
        // leaves the serial at 5, so no timer is left.
        idle(500); // the rescue timeout (40000 ms) goes on to the next URL, then a second round
        assertEquals(NEXT, url(a));
        idle(40000);
        assertEquals(START, url(a));
        idle(40000);
        assertEquals(NEXT, url(a));
        idle(40000);
        assertTrue(shows(a, R.string.network_error_body));
        assertNull(a.normalTimeout);
        assertNull(a.rescueTimeout);
        assertNull(a.loadingOverlay.countdownTask);
        idle(100000);
        assertEquals(5, a.loadSerial);
    }

    @Test
    public void withoutRescueANormalTimeoutGoesToTheNextUrl() {
        // Without rescue, each 4000 ms timeout moves on in normal mode. NEXT loads at 4000 (serial
        // 2), START at 8000 (3) and NEXT at 12000 (4). The error page is up by 16000, within the
        // 16500 ms idled.
        channel.rescueSupported = false;
        MainActivity a = launch().get();
        idle(4000);
        assertEquals(NEXT, url(a));
        assertEquals(LoadMode.NORMAL, a.loadMode);
        idle(3 * 4000 + 500);
        assertEquals(4, a.loadSerial);
        assertTrue(shows(a, R.string.network_error_body));
    }

    @Test
    public void mainFrameErrorRetriesInRescueFailedRescueFetchGoesOnAndStaleTasksDoNothing() throws Exception {
        // Binding port 0 picks a free port; closing it straight away leaves a port that refuses
        // connections.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close(); // a port on this machine that refuses the rescue fetch
        MainActivity a = launch().get();
        // A main-frame host-lookup error retries START in rescue, which shows as serial 2.
        a.webClient.onReceivedError(a.webView, request(START, true), error(ERROR_HOST_LOOKUP));
        idle(0);
        assertEquals(2, a.loadSerial);
        assertEquals(LoadMode.RESCUE, a.loadMode);
        assertEquals(START, url(a));
        TimeoutRunnable staleTimer = a.rescueTimeout;
        // The rescue-mode interception of a main-frame request answers 503 when the fetch fails,
        // and the sequence then moves on to NEXT as serial 3.
        assertEquals(503, a.webClient.shouldInterceptRequest(a.webView, request("http://127.0.0.1:" + closed.getLocalPort() + "/", true)).getStatusCode());
        idle(0);
        assertEquals(3, a.loadSerial);
        assertEquals(NEXT, url(a));
        // The old rescue timer and a result task both carry serial 2, so once serial 3 is current
        // they change nothing: the serial stays 3 and loading stays true.
        staleTimer.run();
        new LoadResultTask(2, a, true, a.config).run();
        assertEquals(3, a.loadSerial);
        assertTrue(a.loading);
    }

    @Test
    public void onlyMainFrameNetworkErrorsOutsideRescueCountAsFailures() {
        MainActivity a = launch().get();
        // A failed subresource and a main-frame error with code -1 are both ignored, so serial 1
        // keeps loading.
        a.webClient.onReceivedError(a.webView, request(START + "x.png", false), error(ERROR_HOST_LOOKUP));
        a.webClient.onReceivedError(a.webView, request(START, true), error(-1));
        idle(0);
        assertEquals(1, a.loadSerial);
        assertTrue(a.loading);
        // The 4000 ms timeout has already switched to rescue (serial 2); a main-frame error during
        // rescue does not advance the sequence further.
        idle(4000);
        a.webClient.onReceivedError(a.webView, request(START, true), error(ERROR_HOST_LOOKUP));
        idle(0);
        assertEquals(2, a.loadSerial);
    }

    @Test
    public void finishedRescueLoadCompletesKeepsRescueInjectsBridgeAndFollowsThePage() {
        channel.startUrl = "https://mem.example.com/";
        // Two recorded start failures plus rescueEnabled make the first load start in rescue mode.
        MainActivity.startFailures = 2;
        MainActivity.rescueEnabled = true;
        MainActivity a = launch().get();
        assertEquals(LoadMode.RESCUE, a.loadMode);
        shadowOf(a.webView).setCanGoBack(true);
        // A finished page stops the countdown at once and hides the overlay within 300 ms. It
        // resets startFailures, keeps rescue on in both the activity and the client, and injects
        // the bridge with the quoted token. It also shows hidden drawer items and enables back,
        // because the WebView can go back. Idling 40 s more starts no new load, so the rescue
        // timeout was cancelled.
        a.webClient.onPageFinished(a.webView, channel.startUrl);
        assertNull(a.loadingOverlay.countdownTask);
        idle(300);
        assertEquals(View.GONE, a.findViewById(R.id.loading_overlay).getVisibility());
        assertEquals(0, MainActivity.startFailures);
        assertTrue(a.rescueActive && a.webClient.rescueContext);
        assertTrue(shadowOf(a.webView).getLastEvaluatedJavascript().contains("'" + a.pageToken + "'"));
        assertTrue(a.drawerUi.showHidden);
        assertTrue(a.chromeUi.backButton.isEnabled());
        idle(40000);
        assertEquals(1, a.loadSerial);
    }

    @Test
    public void errorPagesEscapeTheMessageAndOnlyTheNetworkErrorDropsRescue() {
        MainActivity.rescueEnabled = true;
        MainActivity a = launch().get();
        // With false as the second argument, the message is HTML-escaped and rescue stays on; only
        // showDefaultError turns rescue off on both sides.
        a.showErrorPage("<b>&", false);
        assertTrue(shadowOf(a.webView).getLastLoadDataWithBaseURL().data.contains("<p>&lt;b&gt;&amp;</p>"));
        assertTrue(a.rescueActive && a.webClient.rescueContext);
        a.showDefaultError();
        assertFalse(a.rescueActive || a.webClient.rescueContext);
    }

    @Test
    public void threeRecordedStartFailuresShowTheNetworkErrorWithoutLoading() {
        // Three recorded failures go straight to the network error page, with no load and no
        // timer.
        MainActivity.startFailures = 3;
        MainActivity a = launch().get();
        assertTrue(shows(a, R.string.network_error_body));
        assertNull(url(a));
        assertNull(a.normalTimeout);
    }

    @Test
    public void overlayTitleFollowsTheModeAndCountsDownToTheConnectingText() {
        MainActivity a = launch().get();
        TextView title = a.findViewById(R.id.loading_title), count = a.findViewById(R.id.loading_count);
        // At 4500 ms the 4000 ms timeout has switched to rescue, so the title reads loading_deep.
        // The countdown keeps running from 10 at one step per second and reads 6. After 6000 ms
        // more it shows the connecting text and its task is cleared.
        idle(4500);
        assertEquals(a.getString(R.string.loading_deep), title.getText().toString());
        assertEquals("6", count.getText().toString());
        idle(6000);
        assertEquals(a.getString(R.string.loading_connecting), count.getText().toString());
        assertNull(a.loadingOverlay.countdownTask);
    }

    @Test
    public void renderProcessGoneTearsDownCountsAFailureAndRecreatesInRescue() {
        ActivityController<MainActivity> controller = launch();
        MainActivity a = controller.get();
        idle(4000);
        WebView dead = a.webView;
        // Returning true marks the crash as handled. The dead WebView is detached, the rescue
        // timer cleared and a failure recorded with rescue enabled, and a recreate is posted.
        assertTrue(a.webClient.onRenderProcessGone(dead, null));
        assertNull(dead.getParent());
        assertNull(a.rescueTimeout);
        assertFalse(a.loading);
        assertEquals(1, MainActivity.startFailures);
        assertTrue(MainActivity.rescueEnabled);
        // Running the posted recreate gives the controller a new activity; the old one is
        // destroyed and the new one starts in rescue because of the recorded failure.
        idle(0);
        MainActivity b = controller.get();
        assertNotSame(a, b);
        assertTrue(a.isDestroyed());
        assertEquals(LoadMode.RESCUE, b.loadMode);
    }
}
