/*
 * Drives MainActivity through Robolectric to check the reachability probe that has to pass before
 * a load counts as done. start fills a Channel with the probe flag and magic, installs it through
 * ShadowAppSetup and then sets the activity up. finish fires onPageFinished for the last loaded
 * URL and returns the JavaScript callback that was evaluated, and the tests answer that callback
 * with "true" or "false". fail answers a chain of probes with "false" while stepping the main
 * looper, which checks the one-second retry spacing. The tests then expect loading, loadMode,
 * loadSerial and the last loaded URL to change as probes pass or run out.
 */
package com.cms.merchant.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;

import app.webview.support.LoadMode;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Channel;
import testsupport.ShadowAppSetup;

/** The meta cms-apk probe that a load with reachabilityProbeEnabled must pass before it is done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppSetup.class, instrumentedPackages = "core")
public class ReachabilityProbeTest {

    /**
     * ShadowAppSetup.use is static, so the config it was given is cleared after each test and the
     * next test's start installs its own.
     */
    @After
    public void reset() {
        ShadowAppSetup.reset();
    }

    /**
     * The channel is installed before the activity is built, so onCreate sees it; the probe
     * argument maps to bridgeInNormalMode and an empty magic makes the probe compare against
     * CMSAPK, as normalLoadProbesSixTimesThenRetriesInRescue expects.
     */
    static MainActivity start(boolean probe, String magic) {
        Channel channel = new Channel();
        channel.bridgeInNormalMode = probe;
        channel.reachabilityMagic = magic;
        ShadowAppSetup.use(channel.build());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The probe is the callback passed with the latest evaluateJavascript call, and fail tells a
     * retry from the old probe by comparing these instances.
     */
    static ValueCallback<String> lastProbe(MainActivity activity) {
        return shadowOf(activity.webView).getLastEvaluatedJavascriptCallback();
    }

    /** Finishes the page being loaded; returns the probe it started, null when none (the bridge script runs last). */
    static ValueCallback<String> finish(MainActivity activity) {
        // Uses whatever URL the WebView loaded last, so after a retry or a move to the next URL
        // this finishes that newer page.
        activity.webClient.onPageFinished(activity.webView, shadowOf(activity.webView).getLastLoadedUrl());
        return lastProbe(activity);
    }

    /** Fails `tries` probes in a row, checking each next one comes a second later (idleFor may overshoot by a frame). */
    static void fail(MainActivity activity, ValueCallback<String> probe, int tries) {
        // The final "false" returns at once, so callers assert what follows the last failure; with
        // tries = 6, five retries are timed and the sixth answer ends the loop.
        for (int i = 1; i <= tries; i++) {
            probe.onReceiveValue("false");
            if (i == tries) return;
            // After 900 ms the same callback must still be the latest, so no retry came early;
            // after 100 ms more a different one must be there, so the retry came by the one-second
            // mark.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
            assertSame(probe, lastProbe(activity));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNotSame(probe, lastProbe(activity));
            probe = lastProbe(activity);
        }
    }

    static String lastScript(MainActivity activity) {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void withoutProbeAFinishedPageCompletesTheLoad() {
        // With the probe off, onPageFinished evaluates no probe and loading goes false straight
        // away.
        MainActivity activity = start(false, "");
        assertNull(finish(activity));
        assertFalse(activity.loading);
    }

    @Test
    public void passingProbeCompletesTheLoad() {
        // With the probe on, the page stays loading after onPageFinished until its probe answers
        // "true".
        MainActivity activity = start(true, "shop-magic");
        ValueCallback<String> probe = finish(activity);
        assertTrue(activity.loading);
        // The script is passed as the failure message; the checks cover the meta selector and a
        // strict-equality compare against the configured magic.
        assertTrue(lastScript(activity), lastScript(activity).contains("meta[name=\"cms-apk\"]"));
        assertTrue(lastScript(activity).contains("==='shop-magic'"));
        probe.onReceiveValue("true");
        assertFalse(activity.loading);
    }

    @Test
    public void normalLoadProbesSixTimesThenRetriesInRescue() {
        // In normal mode six failed probes switch to RESCUE, raise loadSerial by exactly one and
        // reload the start URL with rescueContext on.
        MainActivity activity = start(true, "");
        ValueCallback<String> probe = finish(activity);
        assertTrue(lastScript(activity).contains("==='CMSAPK'"));
        int serial = activity.loadSerial;
        fail(activity, probe, 6);
        assertEquals(LoadMode.RESCUE, activity.loadMode);
        assertEquals(serial + 1, activity.loadSerial);
        assertEquals("https://example.com/", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webClient.rescueContext);
    }

    @Test
    public void rescueLoadProbesElevenTimesThenTriesTheNextUrlThenGivesUp() {
        // The static rescueEnabled is set before start so the activity begins in RESCUE; eleven
        // failures move to the fallback base URL, and eleven more load the error_invalid_site page
        // as data.
        MainActivity.rescueEnabled = true;
        MainActivity activity = start(true, "");
        assertEquals(LoadMode.RESCUE, activity.loadMode);
        fail(activity, finish(activity), 11);
        assertEquals("https://www.example.net/", shadowOf(activity.webView).getLastLoadedUrl());
        fail(activity, finish(activity), 11);
        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data
                .contains(activity.getString(R.string.error_invalid_site)));
    }

    @Test
    public void afterARescuePassLaterPagesPassAtOnce() {
        // Once a probe has passed in rescue, the next load from tryNextUrl is loading until its
        // page finishes, but finishing evaluates no probe and ends loading at once.
        MainActivity.rescueEnabled = true;
        MainActivity activity = start(true, "");
        finish(activity).onReceiveValue("true");
        activity.tryNextUrl(activity.config);
        assertTrue(activity.loading);
        assertNull(finish(activity));
        assertFalse(activity.loading);
    }
}
