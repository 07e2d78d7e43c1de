/*
 * Checks what MainActivity does across its lifecycle: pausing, saving and restoring WebView state,
 * destroying, and taking over the prewarmed WebView. Each test drives a fresh activity through
 * Robolectric's ActivityController, optionally restoring it from a Bundle that an earlier instance
 * saved. Static state outlives a single test, both in ShadowAppSetup and in
 * AppSetup.prewarmedWebView, so the shadow is reset after every test.
 */
package com.cms.merchant.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import core.AppSetup;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import testsupport.ShadowAppSetup;

/** MainActivity's lifecycle with the shipped channel config. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppSetup.class, instrumentedPackages = "core")
public class LifecycleTest {
    /**
     * Bundle key for the activity's saved WebView state; the tests check only whether an entry
     * under it is present or absent.
     */
    static final String KEY = "cms_webview_state";

    /**
     * ShadowAppSetup holds static config, so without this reset a channel set by one test would
     * still be in place for the next.
     */
    @After
    public void tearDown() {
        ShadowAppSetup.reset();
    }

    /**
     * A null bundle runs plain setup(), which covers create, start and resume; a non-null bundle
     * goes through setup(saved), so the activity sees it as restored state.
     */
    static ActivityController<MainActivity> launch(Bundle saved) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        return saved == null ? controller.setup() : controller.setup(saved);
    }

    @Test
    public void onPausePausesTheWebView() {
        ActivityController<MainActivity> controller = launch(null);
        controller.pause();
        assertTrue(shadowOf(controller.get().webView).wasOnPauseCalled());
    }

    /**
     * The history entry gives the WebView an https URL to save; a restore from it must bring that
     * page back without starting a load. That shows as loadSerial 0, no normal timeout and a
     * hidden overlay, while the bridge script is still evaluated.
     */
    @Test
    public void savedHttpPageIsRestoredWithoutANewLoadButNotAfterAnErrorPage() {
        ActivityController<MainActivity> first = launch(null);
        shadowOf(first.get().webView).pushEntryToHistory("https://example.com/account");
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        MainActivity restored = launch(saved).get();
        assertEquals("https://example.com/account", restored.webView.getUrl());
        assertEquals(0, restored.loadSerial);
        assertNull(restored.normalTimeout);
        assertEquals(View.GONE, restored.findViewById(R.id.loading_overlay).getVisibility());
        assertNotNull(shadowOf(restored.webView).getLastEvaluatedJavascript());

        // Once the error page is up, saving writes nothing under KEY, so a later restore begins a
        // fresh load instead of returning to the error page.
        first.get().showDefaultError();
        Bundle onError = new Bundle();
        first.saveInstanceState(onError);
        assertNull(onError.getBundle(KEY));
    }

    @Test
    public void savedPageThatIsNotHttpStartsAFreshLoad() {
        ActivityController<MainActivity> first = launch(null);
        // about:blank is not http(s), so the restore is skipped: loadSerial becomes 1 and the
        // channel's start URL is loaded.
        shadowOf(first.get().webView).pushEntryToHistory("about:blank");
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        MainActivity next = launch(saved).get();
        assertEquals(1, next.loadSerial);
        assertEquals("https://example.com/", shadowOf(next.webView).getLastLoadedUrl());
    }

    @Test
    public void onDestroyCancelsTimersAndDestroysBothWebViews() {
        ActivityController<MainActivity> controller = launch(null);
        MainActivity a = controller.get();
        // onCreateWindow with isDialog false and isUserGesture true makes the activity open a
        // second WebView, which the test then reads as retiredWebView.
        shadowOf(a.webView).getWebChromeClient().onCreateWindow(a.webView, false, true, Message.obtain());
        WebView main = a.webView, popup = a.retiredWebView;
        assertNotNull(popup);
        // Destroying must destroy both WebViews and clear both timers. Idling 60 s afterwards
        // leaves loadSerial at 1, showing no delayed load fired on the destroyed activity.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(main).wasDestroyCalled());
        assertTrue(shadowOf(popup).wasDestroyCalled());
        assertNull(a.normalTimeout);
        assertNull(a.loadingOverlay.countdownTask);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, a.loadSerial);
    }

    @Test
    public void prewarmedWebViewIsTakenByTheFirstActivityOnly() {
        shadowOf(Looper.getMainLooper()).idle(); // CmsApplication's posted prewarm
        WebView prewarmed = AppSetup.prewarmedWebView;
        assertNotNull(prewarmed);
        ActivityController<MainActivity> first = launch(null);
        assertSame(prewarmed, first.get().webView);
        // The prewarmed WebView is built on a MutableContextWrapper, which lets its base context
        // be switched to the activity that takes it and back again later.
        MutableContextWrapper context = (MutableContextWrapper) prewarmed.getContext();
        assertSame(first.get(), context.getBaseContext());
        // The second launch gets a new WebView, so only one activity can take the prewarmed one.
        assertNotSame(prewarmed, launch(null).get().webView);
        first.pause().stop().destroy();
        // After destroy, the base context is the application again, so the WebView no longer
        // points at the destroyed activity.
        assertSame(RuntimeEnvironment.getApplication(), context.getBaseContext());
        // Running this task with these arguments leaves the prewarmed slot empty.
        new app.channel.TaskRunnable(1, RuntimeEnvironment.getApplication()).run();
        assertNull(AppSetup.prewarmedWebView);
    }
}
