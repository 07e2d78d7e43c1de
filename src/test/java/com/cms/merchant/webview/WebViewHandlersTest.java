/*
 * Checks the activity's WebView client and chrome client handlers against an activity built fresh
 * for each test. They cover link routing, intent: links, certificate errors, permission prompts,
 * downloads, the file chooser, fullscreen video, popups and back navigation. Requests, permission
 * prompts and chooser params are hand-made stubs fed straight into the handlers. Outcomes are read
 * from ShadowApplication's record of started activities and from the WebView shadows. The answers
 * list collects every value the page's chooser callback receives, null included, so tests can
 * count the answers.
 */
package com.cms.merchant.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.webview.support.WebChromeHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import testsupport.ShadowAppSetup;

/**
 * ShadowFileChooserParams is registered next to ShadowAppSetup so parseResult calls made during a
 * chooser result go to the shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppSetup.class, WebViewHandlersTest.ShadowFileChooserParams.class}, instrumentedPackages = "core")
public class WebViewHandlersTest {
    /** Robolectric has no WebView provider to parse a chooser result: this parses as the platform does. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        }
    }

    private MainActivity activity;
    private ShadowApplication app;
    // Answers are kept in arrival order, and
    // fileChooserCancelFailedLaunchAndReplacedRequestAnswerNull depends on that order.
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow application records activities the handlers start, and checkActivities on it
        // makes later starts fail when nothing resolves.
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ShadowAppSetup.reset();
    }

    // The stub reports a user gesture; the result is true when the client takes the URL away from
    // the WebView.
    private boolean link(String url, boolean mainFrame) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        return activity.webClient.shouldOverrideUrlLoading(activity.webView, request);
    }

    private WebChromeClient chrome() {
        return shadowOf(activity.webView).getWebChromeClient();
    }

    @Test
    public void linksToOtherSchemesAndUnknownHostsGoToAnotherApp() {
        // mailto and an unknown https host both start ACTION_VIEW and return true, while the
        // channel's host and a non-main-frame request to another host stay in the WebView.
        assertTrue(link("mailto:a@example.com", true));
        assertEquals(Uri.parse("mailto:a@example.com"), app.getNextStartedActivity().getData());
        assertTrue(link("https://other.org/x", true));
        Intent started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://other.org/x"), started.getData());

        assertFalse(link("https://example.com/page", true));
        assertFalse(link("https://other.org/frame", false));
        assertTrue(link("https://m.example.com/x", true));
        // Consumes the intent started for the subdomain, so the assertNull below sees only what
        // rescue mode starts.
        app.getNextStartedActivity();
        // Rescue lets the channel's subdomains stay in the WebView, but not other hosts.
        activity.webClient.rescueContext = true;
        assertFalse(link("https://m.example.com/x", true));
        assertNull(app.getNextStartedActivity());
        assertTrue(link("https://other.org/x", true));
    }

    @Test
    public void intentLinkIsMadeBrowsableAndFallsBackToItsHttpUrl() {
        String fallback = ";S.browser_fallback_url=https%3A%2F%2Fexample.org%2Fget;end";
        // The intent asks for an explicit component and launch flags 0x3; the started intent must
        // have no component or selector, gain CATEGORY_BROWSABLE, have the low two flag bits clear
        // and keep scheme zxing.
        assertTrue(link("intent://scan/#Intent;scheme=zxing;launchFlags=0x3;component=com.evil/.A" + fallback, true));
        Intent started = app.getNextStartedActivity();
        assertNull(started.getComponent());
        assertNull(started.getSelector());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(0, started.getFlags() & 3);
        assertEquals("zxing", started.getScheme());

        app.checkActivities(true);
        assertTrue(link("intent://scan/#Intent;scheme=zxing" + fallback, true));
        assertEquals("https://example.org/get", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(link("intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=javascript%3Aalert(1);end", true));
        assertEquals("https://example.org/get", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void certificateErrorCancelsTheLoad() {
        // Shadow.newInstanceOf builds the handler without a real constructor, and the SslError
        // itself is passed as null.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        activity.webClient.onReceivedSslError(activity.webView, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertFalse(shadowOf(handler).wasProceedCalled());
    }

    @Test
    public void permissionRequestsAreGrantedOnlyToTheChannelsHosts() {
        List<String> outcome = new ArrayList<>();
        // The channel subdomain is granted the requested resource and the other host is denied;
        // outcome records both in call order.
        for (String origin : new String[] {"https://m.example.com/", "https://other.org/"}) {
            chrome().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { outcome.add(origin + " " + resources[0]); }
                public void deny() { outcome.add(origin + " denied"); }
            });
        }
        assertEquals(List.of("https://m.example.com/ " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, "https://other.org/ denied"), outcome);
    }

    @Test
    public void downloadsGoToAnotherAppByViewIntent() {
        // An apk download is handed to another app as ACTION_VIEW on its URL.
        shadowOf(activity.webView).getDownloadListener()
                .onDownloadStart("https://example.com/f.apk", "ua", "attachment", "application/octet-stream", 10);
        Intent started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/f.apk"), started.getData());
    }

    private boolean chooseFile(Intent chooser) {
        // createIntent returns the given chooser; the result is what onShowFileChooser returns,
        // which is true in every test here, even when the launch fails.
        ValueCallback<Uri[]> callback = answers::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return chooser; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        return chrome().onShowFileChooser(activity.webView, callback, params);
    }

    @Test
    public void fileChooserLaunchesThroughTheResultLauncherAndAnswersThePage() {
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        assertTrue(chooseFile(chooser));
        // The chooser goes out through startActivityForResult, and a RESULT_OK with one URI
        // reaches the callback exactly once.
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, launched.getAction());
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        assertEquals(1, answers.size());
        assertEquals(Uri.parse("content://f/1"), ((Uri[]) answers.get(0))[0]);
    }

    @Test
    public void fileChooserMultiplePickAnswersEveryClipDataItem() {
        assertTrue(chooseFile(new Intent(Intent.ACTION_GET_CONTENT).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)));
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri(null, Uri.parse("content://f/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://f/2")));
        Intent picked = new Intent().setData(Uri.parse("content://f/1"));
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[] {Uri.parse("content://f/1"), Uri.parse("content://f/2")}, (Uri[]) answers.get(0));
    }

    @Test
    public void fileChooserCancelFailedLaunchAndReplacedRequestAnswerNull() {
        // Opening a second chooser answers the first with null; cancelling the pending launch
        // answers null again.
        assertTrue(chooseFile(new Intent(Intent.ACTION_GET_CONTENT)));
        assertTrue(chooseFile(new Intent(Intent.ACTION_GET_CONTENT)));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(launched, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        // When the launch fails, the request is answered null at once and fileChooserCallback is
        // cleared.
        app.checkActivities(true);
        assertTrue(chooseFile(new Intent(Intent.ACTION_GET_CONTENT)));
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
        assertNull(activity.fileChooserCallback);
    }

    @Test
    public void fullscreenVideoCoversThePageAndHidingRestoresIt() {
        View video = new View(activity);
        ViewGroup container = activity.findViewById(R.id.custom_view_container);
        // Showing the video puts it in custom_view_container and sets the WebView GONE; hiding
        // empties the container and makes the WebView visible again.
        chrome().onShowCustomView(video, () -> { });
        assertSame(video, container.getChildAt(0));
        assertEquals(View.GONE, activity.webView.getVisibility());

        chrome().onHideCustomView();
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    private WebView openPopup() {
        // The transport rides in a Message bound to the main looper; after onCreateWindow returns
        // true, getWebView holds the popup it created.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        assertTrue(chrome().onCreateWindow(activity.webView, false, true, message));
        return transport.getWebView();
    }

    @Test
    public void popupOpensOverThePageWithChannelSettingsAndCloses() {
        // The popup is added last in webContainer and tracked as retiredWebView, with JavaScript
        // and multiple windows enabled.
        WebView popup = openPopup();
        ViewGroup container = activity.webContainer;
        assertSame(popup, container.getChildAt(container.getChildCount() - 1));
        assertSame(popup, activity.retiredWebView);
        assertTrue(popup.getSettings().getJavaScriptEnabled());
        assertTrue(popup.getSettings().supportMultipleWindows());

        // Opening a second popup destroys and removes the first; closing the second destroys it
        // too and clears retiredWebView.
        WebView second = openPopup();
        assertTrue(shadowOf(popup).wasDestroyCalled());
        assertEquals(-1, container.indexOfChild(popup));

        shadowOf(second).getWebChromeClient().onCloseWindow(second);
        assertTrue(shadowOf(second).wasDestroyCalled());
        assertEquals(-1, container.indexOfChild(second));
        assertNull(activity.retiredWebView);
    }

    @Test
    public void noPopupWithoutConfig() {
        // With use(null) the activity has no channel config, and WebChromeHandler invoked directly
        // must return false without adding a view.
        ShadowAppSetup.use(null);
        MainActivity bare = Robolectric.buildActivity(MainActivity.class).setup().get();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, bare.webView.new WebViewTransport());
        int children = bare.webContainer.getChildCount();
        assertEquals(false, new WebChromeHandler(bare, 2).invoke(bare.webView, message));
        assertEquals(children, bare.webContainer.getChildCount());
        assertNull(bare.retiredWebView);
    }

    @Test
    public void backClosesLayersInOrderThenWalksHistoryOrFinishes() {
        // Expected back order: drawer, then the fullscreen view's hide callback, then popup
        // history, then the popup itself, then main WebView history, and only with no history left
        // does the activity finish.
        Runnable back = () -> activity.getOnBackPressedDispatcher().onBackPressed();
        activity.findViewById(R.id.drawer_toggle).performClick();
        assertTrue(activity.drawerUi.open);
        boolean[] hidden = {false};
        chrome().onShowCustomView(new View(activity), () -> hidden[0] = true);
        WebView popup = openPopup();
        shadowOf(popup).setCanGoBack(true);
        shadowOf(activity.webView).setCanGoBack(true);

        back.run();
        assertFalse(activity.drawerUi.open);
        assertFalse(hidden[0]);
        back.run();
        assertTrue(hidden[0]);
        // The test's hide callback only records that it ran, so the view is hidden here to let the
        // next back reach the popup.
        chrome().onHideCustomView();
        back.run();
        assertEquals(1, shadowOf(popup).getGoBackInvocations());
        shadowOf(popup).setCanGoBack(false);
        back.run();
        assertTrue(shadowOf(popup).wasDestroyCalled());
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());
        back.run();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        back.run();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnErrorPageFinishesEvenWithHistory() {
        // With the default error shown, back finishes the activity even though canGoBack is true,
        // and goBack is never called.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.showDefaultError();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());
    }
}
