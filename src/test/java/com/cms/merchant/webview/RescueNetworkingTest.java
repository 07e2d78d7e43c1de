package com.cms.merchant.webview;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.webview.support.HttpClientProvider;
import dohstub.DohStubServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Channel;
import testsupport.ShadowAppSetup;

/** Rescue fetching through the activity's PageWebViewClient and the shared client, and the warm-up at start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppSetup.class, instrumentedPackages = "core")
public class RescueNetworkingTest {
    /**
     * Read when the instance is created, before
     * startResolvesEveryHostAndWarmsTheFirstThreeDistinctUrls points the property at its stub, so
     * stop can restore it.
     */
    final String surefireGoogle = System.getProperty("cms.doh.google");
    final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the chosen port back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        dropSharedClients();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        ShadowAppSetup.reset();
        dropSharedClients();
        System.setProperty("cms.doh.google", surefireGoogle);
    }

    /** The shared client and its DnsResolver read cms.doh.* when first built; a new process has none. */
    static void dropSharedClients() {
        // The host store is dropped as well, so names cached by an earlier test cannot answer this
        // test's lookups.
        HttpClientProvider.httpClient = HttpClientProvider.dataClient = null;
        HttpClientProvider.prefetchClient = HttpClientProvider.imageClient = null;
        HttpClientProvider.hostStore = null;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    static MainActivity rescueActivity() {
        MainActivity.rescueEnabled = true;
        ShadowAppSetup.use(new Channel().build());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Only URL, method and main-frame flag vary; the stub never reports a redirect, a gesture or
     * any request headers.
     */
    static WebResourceRequest request(String url, String method, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Null means the client leaves the request to the WebView; otherwise it is the response the
     * client built.
     */
    static WebResourceResponse fetch(MainActivity activity, String url, String method, boolean mainFrame) {
        return activity.webClient.shouldInterceptRequest(activity.webView, request(url, method, mainFrame));
    }

    @Test
    public void mainFrameHtmlGetsTheBridgeAfterHeadInItsOwnCharsetWithoutCsp() throws Exception {
        // The first queued page is ISO-8859-1 with a CSP and an extra header, and the second has
        // no head element. The bridge script with pageToken must sit right after the opening head
        // tag, attributes kept. The body must stay in the page's charset, with CSP removed and
        // other headers kept.
        MainActivity activity = rescueActivity();
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=ISO-8859-1")
                .setHeader("Content-Security-Policy", "script-src 'none'").setHeader("X-Kept", "1")
                .setBody(new Buffer().write("<html><head lang=\"pt\"><title>Caf\u00e9</title></head></html>".getBytes(ISO_8859_1))));
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<p>no head</p>"));

        WebResourceResponse page = fetch(activity, url("/"), "GET", true);
        // Decoding with ISO-8859-1 matches the charset the response keeps; decoding as UTF-8 would
        // garble the é in the title.
        String html = new String(page.getData().readAllBytes(), ISO_8859_1);
        assertTrue(html.startsWith("<html><head lang=\"pt\"><script>"));
        assertTrue(html.contains("var TOKEN = '" + activity.pageToken + "'"));
        assertTrue(html.endsWith("</script><title>Caf\u00e9</title></head></html>"));
        assertEquals("ISO-8859-1", page.getEncoding());
        assertFalse(page.getResponseHeaders().containsKey("Content-Security-Policy"));
        assertEquals("1", page.getResponseHeaders().get("X-Kept"));

        // Without a head element the script is expected at the very start of the body.
        String bare = new String(fetch(activity, url("/bare"), "GET", true).getData().readAllBytes(), UTF_8);
        assertTrue(bare.startsWith("<script>") && bare.endsWith("</script><p>no head</p>"));
    }

    @Test
    public void mainFrameRedirectBecomesAPageThatReplacesTheLocation() throws Exception {
        MainActivity activity = rescueActivity();
        // The 302 is not followed: the client answers 200 with a page that calls location.replace
        // on the absolute URL resolved from "/next", and the server sees one request only.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/next"));
        WebResourceResponse page = fetch(activity, url("/old"), "GET", true);
        assertEquals(200, page.getStatusCode());
        assertTrue(new String(page.getData().readAllBytes(), UTF_8).contains("location.replace(\"" + url("/next") + "\")"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failedFetchAnswers503AndOnlyTheMainFrameReportsIt() throws Exception {
        MainActivity activity = rescueActivity();
        String closed;
        // Binding port 0 and closing the socket gives a loopback port with no listener, so fetches
        // to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        // A failed subframe fetch gets 503 and the WebView stays on the start URL after the looper
        // runs; a failed main-frame fetch also moves the WebView to the fallback URL.
        assertEquals(503, fetch(activity, closed, "GET", false).getStatusCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/", shadowOf(activity.webView).getLastLoadedUrl());

        assertEquals(503, fetch(activity, closed, "GET", true).getStatusCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.example.net/", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void cloudflareOtherMethodsAndSchemesAreLeftToTheWebView() throws Exception {
        MainActivity activity = rescueActivity();
        // Cloudflare hosts, POST and non-http schemes return null and stay with the WebView; HEAD
        // is fetched, and the request line shows HEAD reached the server.
        assertNull(fetch(activity, "https://challenges.cloudflare.com/x", "GET", true));
        assertNull(fetch(activity, "https://cloudflare.com/", "GET", false));
        assertNull(fetch(activity, url("/form"), "POST", true));
        assertNull(fetch(activity, "data:text/html,hi", "GET", true));
        server.enqueue(new MockResponse());
        assertEquals(200, fetch(activity, url("/head"), "HEAD", false).getStatusCode());
        assertEquals("HEAD /head", server.takeRequest().getRequestLine().substring(0, 10));
        assertEquals(1, server.getRequestCount());
        // Links to an unrelated host leave the WebView while rescue is on too.
        assertTrue(activity.webClient.shouldOverrideUrlLoading(activity.webView, request("https://elsewhere.example.org/", "GET", true)));
        // With rescueContext off, even a plain main-frame GET to the local server is left to the
        // WebView.
        activity.webClient.rescueContext = false;
        assertNull(fetch(activity, url("/"), "GET", true));
    }

    @Test
    public void startResolvesEveryHostAndWarmsTheFirstThreeDistinctUrls() throws Exception {
        try (DohStubServer stub = new DohStubServer(0)) {
            stub.name("shop.example.test", "127.0.0.1").name("m.example.test", "127.0.0.1").name("late.example.test", "127.0.0.1");
            System.setProperty("cms.doh.google", stub.url());
            String base = "http://%s.example.test:" + server.getPort() + "/";
            Channel channel = new Channel();
            channel.startUrl = String.format(base, "shop");
            // Taken with startUrl, the URLs in order are shop/, shop/a, shop/ again, m/b and
            // late/c, so the duplicate shop base is the one that must be skipped.
            channel.fallbackBaseUrls = List.of(String.format(base, "shop") + "a", String.format(base, "shop"),
                    String.format(base, "m") + "b", String.format(base, "late") + "c");
            ShadowAppSetup.use(channel.build());
            // The first DoH lookup loads OkHttp's public-suffix list, which on a busy machine can
            // outlast the warm-up requests' 1.5 s call timeout.
            HttpClientProvider.INSTANCE.getHostStore(RuntimeEnvironment.getApplication()).lookup("shop.example.test");
            Robolectric.buildActivity(MainActivity.class).setup();

            Set<String> warmed = new HashSet<>();
            // A set is compared because the warm-up runs on an executor and arrival order is not
            // fixed; late/c is fourth and not warmed.
            for (int i = 0; i < 3; i++) warmed.add(server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals(Set.of("/", "/a/", "/b/"), warmed);
            Map<?, ?> cache = (Map<?, ?>) HttpClientProvider.hostStore.cache.store;
            // Polls for up to 100 × 50 ms = 5 s, because late.example.test is resolved off the
            // test thread even though its URL is not fetched.
            for (int i = 0; i < 100 && !cache.containsKey("late.example.test"); i++) Thread.sleep(50);
            assertTrue(cache.containsKey("late.example.test"));
            ThreadPoolExecutor warmUp = (ThreadPoolExecutor) HttpClientProvider.executor;
            // Waits up to 200 × 25 ms = 5 s for the executor to drain, so the count below would
            // also see a late fourth warm-up request.
            for (int i = 0; i < 200 && (warmUp.getActiveCount() > 0 || !warmUp.getQueue().isEmpty()); i++) Thread.sleep(25);
            assertEquals(3, server.getRequestCount());
        }
    }
}
