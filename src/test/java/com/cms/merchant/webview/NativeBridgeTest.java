/*
 * Checks NativeHttpBridge, the object MainActivity registers as AndroidAppNative, along with the
 * bridge script that injectNativeBridge evaluates in the page. Before each test a MockWebServer
 * starts on loopback and a fresh activity is launched. The bridge is then taken from the WebView
 * shadow, and its JSON answers and the requests the server records are checked. The fetch test
 * runs the injected script in Rhino against a stub page to see which calls reach the bridge.
 * Cookies live in the shared CookieManager and config in ShadowAppSetup, so both are cleared after
 * every test, and the server is shut down.
 */
package com.cms.merchant.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;

import app.webview.support.LoadMode;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.ShadowAppSetup;

/** The bridge MainActivity registers as AndroidAppNative, and the script injectNativeBridge adds. */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server and port.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private NativeHttpBridge bridge;

    @Before
    public void start() throws Exception {
        // Port 0 binds a free loopback port; url() needs the server started, because getPort reads
        // the bound port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast succeeds only if the object registered under AndroidAppNative is a
        // NativeHttpBridge.
        bridge = (NativeHttpBridge) shadowOf(activity.webView).getJavascriptInterface("AndroidAppNative");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        // CookieManager is process-wide, so cookies set here would otherwise show up in later
        // tests.
        CookieManager.getInstance().removeAllCookies(null);
        ShadowAppSetup.reset();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private JSONObject request(String url, String method, String headersJson, String follow) throws Exception {
        // The body is always a=1 and the token is the activity's current one. The last argument
        // picks redirect handling: "1" follows redirects and "0" returns them as they are.
        return new JSONObject(bridge.httpRequest(url, method, "a=1", headersJson, activity.pageToken, follow));
    }

    private RecordedRequest taken() throws Exception {
        // Returns null if nothing reaches the server within 5 s.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void httpRequestSendsThePageRequestWithWebViewHeadersAndCookiesAndAnswersJson() throws Exception {
        String url = url("/api");
        String origin = url("");
        CookieManager.getInstance().setCookie(url, "sid=web");
        // The body is ISO-8859-1 bytes and says so in Content-Type, so "café" only comes back
        // right if the bridge decodes with the response charset.
        server.enqueue(new MockResponse().setStatus("HTTP/1.1 201 Made")
                .setHeader("Content-Type", "text/plain; charset=ISO-8859-1")
                .addHeader("Set-Cookie", "fresh=1").addHeader("X-Answer", "yes")
                .setBody(new Buffer().write("café".getBytes(StandardCharsets.ISO_8859_1))));

        // The method is lowercase, and the page sends its own Connection and Host, to check that
        // those two are replaced by the client's values.
        JSONObject res = request(url, "post", "{\"X-Page\":\"p\",\"Connection\":\"close\",\"Host\":\"evil\"}", "1");

        assertTrue(res.getBoolean("ok"));
        assertEquals(201, res.getInt("status"));
        // statusText comes from the status line's reason phrase, and contentType drops the charset
        // parameter.
        assertEquals("Made", res.getString("statusText"));
        assertEquals("text/plain", res.getString("contentType"));
        assertEquals("café", res.getString("body"));
        assertEquals("yes", res.getJSONObject("headers").getString("X-Answer"));
        // Set-Cookie is not passed to the page; it is stored in CookieManager, as the last
        // assertion shows.
        assertFalse(res.getJSONObject("headers").has("Set-Cookie"));
        RecordedRequest sent = taken();
        assertEquals("POST", sent.getMethod());
        assertEquals("a=1", sent.getBody().readUtf8());
        assertEquals("p", sent.getHeader("X-Page"));
        // Connection and Host come from the HTTP client, not from the page's headers.
        assertEquals("Keep-Alive", sent.getHeader("Connection"));
        assertEquals("127.0.0.1:" + server.getPort(), sent.getHeader("Host"));
        // User-Agent, Cookie, Origin and Referer are filled from the WebView's settings, the
        // CookieManager and the target URL. For this URL, Origin is scheme, host and port, and
        // Referer is that plus "/".
        assertEquals(activity.webView.getSettings().getUserAgentString(), sent.getHeader("User-Agent"));
        assertEquals(origin, sent.getHeader("Origin"));
        assertEquals(origin + "/", sent.getHeader("Referer"));
        assertEquals("sid=web", sent.getHeader("Cookie"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("fresh=1"));
    }

    @Test
    public void pageHeadersWinOverDefaultsAndMalformedHeaderJsonIsIgnored() throws Exception {
        String url = url("/q");
        CookieManager.getInstance().setCookie(url, "sid=web");
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());

        // Header names are lowercase here, so matching the defaults is case-insensitive; the
        // page's user-agent, cookie and referer replace the defaults, and no Origin is added on
        // this GET.
        request(url, "GET", "{\"user-agent\":\"PageAgent\",\"cookie\":\"c=page\",\"referer\":\"https://r.example/\"}", "1");
        RecordedRequest sent = taken();
        assertEquals("PageAgent", sent.getHeader("User-Agent"));
        assertEquals("c=page", sent.getHeader("Cookie"));
        assertEquals("https://r.example/", sent.getHeader("Referer"));
        assertNull(sent.getHeader("Origin"));

        // The header JSON is cut off, so it is dropped as a whole: the request still succeeds with
        // no X-Page header and the default User-Agent.
        assertTrue(request(url, "POST", "{\"X-Page\":", "1").getBoolean("ok"));
        sent = taken();
        assertNull(sent.getHeader("X-Page"));
        assertEquals(activity.webView.getSettings().getUserAgentString(), sent.getHeader("User-Agent"));
    }

    @Test
    public void httpRequestRefusesOtherTokensABlankPageTokenAndOtherSchemes() throws Exception {
        String url = url("/");
        String token = activity.pageToken;
        // A token one character off is refused, and a file URL is refused by scheme even with the
        // right token.
        assertEquals("token_denied", new JSONObject(bridge.httpRequest(url, "GET", "", "{}", token + "x", "1")).getString("error"));
        assertEquals("scheme_denied", new JSONObject(bridge.httpRequest("file:///etc/hosts", "GET", "", "{}", token, "1")).getString("error"));
        // With a blank page token, passing the same blank string is still refused; the server
        // recording no requests shows that refused calls never reach the network.
        activity.pageToken = "";
        JSONObject blank = new JSONObject(bridge.httpRequest(url, "GET", "", "{}", "", "1"));
        assertFalse(blank.getBoolean("ok"));
        assertEquals("token_denied", blank.getString("error"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void rescueFlagChoosesTheClientThatFollowsRedirects() throws Exception {
        String url = url("/from");
        // The server answers the first call's two requests with the 302 and then the final body,
        // and the second call with the last 302.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/to"));
        // An unknown charset cannot decode the body, yet "é", which the server writes as UTF-8,
        // still comes back intact, so decoding falls back rather than failing.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/plain; charset=x-unknown").setBody("é"));
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/to"));

        JSONObject followed = request(url, "GET", "", "1");
        assertEquals(200, followed.getInt("status"));
        assertEquals("é", followed.getString("body"));
        JSONObject kept = request(url, "GET", "", "0");
        assertEquals(302, kept.getInt("status"));
        assertEquals("/to", kept.getJSONObject("headers").getString("Location"));
        // The followed call made two requests and the unfollowed one made one.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void aFailedRequestAnswersOkFalseWithTheErrorClassAndMessage() throws Exception {
        String url = url("/");
        // With the server stopped, the connection is refused, and the error reads as the
        // exception's simple class name, a colon, then its message.
        server.shutdown();
        JSONObject res = request(url, "GET", "", "1");
        assertFalse(res.getBoolean("ok"));
        assertTrue(res.getString("error"), res.getString("error").startsWith("ConnectException: "));
    }

    @Test
    public void bridgeSaysNativeAndRescueOnlyWhileRescueIsOnOrTheLoadIsRescue() {
        assertEquals("true", bridge.isNativeApp());
        assertEquals("0", bridge.isRescueNetworking());
        // isRescueNetworking answers "1" while either rescueActive is set or loadMode is RESCUE,
        // and "0" only when neither is true.
        activity.retryWithRescue(activity.config);
        assertEquals("1", bridge.isRescueNetworking());
        activity.loadMode = LoadMode.NORMAL;
        assertEquals("1", bridge.isRescueNetworking());
        activity.rescueActive = false;
        assertEquals("0", bridge.isRescueNetworking());
        activity.loadMode = LoadMode.RESCUE;
        assertEquals("1", bridge.isRescueNetworking());
    }

    @Test
    public void deviceIdIsStablePerInstallAndOnlyGivenToAllowedHosts() {
        // The device id stays empty until a page on an allowed host has finished loading.
        assertEquals("", bridge.getDeviceId());
        activity.webClient.onPageFinished(activity.webView, "https://example.com/");
        String id = bridge.getDeviceId();
        assertFalse(id.isEmpty());
        // A second activity reports the same id, so the id is kept across activity instances
        // rather than made fresh for each.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.webClient.onPageFinished(second.webView, "https://example.com/");
        assertEquals(id, ((NativeHttpBridge) shadowOf(second.webView).getJavascriptInterface("AndroidAppNative")).getDeviceId());
        // Injecting for a host that is not allowed clears hostAllowed, and the id is empty again.
        activity.injectNativeBridge(activity.webView, "https://elsewhere.org/");
        assertEquals("", bridge.getDeviceId());
    }

    @Test
    public void aFinishedPageGetsTheBridgeScriptWithItsToken() {
        activity.webClient.onPageFinished(activity.webView, "https://example.com/");
        String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(script.contains("window.AndroidAppNative"));
        assertTrue(script.contains("var TOKEN = '" + activity.pageToken + "';"));
        assertTrue(activity.hostAllowed);
    }

    @Test
    public void patchedFetchLeavesARequestObjectsBodyToThePagesOwnFetch() {
        activity.webClient.onPageFinished(activity.webView, "https://example.com/");
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            cx.setLanguageVersion(org.mozilla.javascript.Context.VERSION_ES6);
            org.mozilla.javascript.Scriptable page = cx.initStandardObjects();
            // The stub page keeps its own fetch, which records "page" with the URL, and a bridge
            // that records "bridge" with the body, so the output shows which path each call took.
            cx.evaluateString(page, "var window = this, sent = [], document = { addEventListener: function(){} };"
                    + "window.AndroidAppNative = { httpRequest: function(u, m, body){ sent.push('bridge ' + body); return '{\"ok\":true,\"status\":200}'; } };"
                    + "function Response(){} function Request(url, init){ this.url = url; this.method = init.method; }"
                    + "window.fetch = function(input){ sent.push('page ' + input.url); };", "page", 1, null);
            cx.evaluateString(page, shadowOf(activity.webView).getLastEvaluatedJavascript(), "bridge", 1, null);
            // The call with a Request object goes to the page's own fetch; the call with a URL and
            // a body in init goes through the bridge, which gives "page /login,bridge b=2".
            Object sent = cx.evaluateString(page, "fetch(new Request('/login', { method: 'POST', body: 'a=1' }));"
                    + "fetch('/login', { method: 'POST', body: 'b=2' }); sent.join()", "calls", 1, null);
            assertEquals("page /login,bridge b=2", sent);
        } finally {
            // Rhino binds a Context to the thread, so exit has to run even if an assertion fails.
            org.mozilla.javascript.Context.exit();
        }
    }

    private boolean injects(String url) {
        // Evaluating an empty script resets the last evaluated script, so a non-empty value
        // afterwards can only come from this injection.
        activity.webView.evaluateJavascript("", null);
        activity.injectNativeBridge(activity.webView, url);
        return !shadowOf(activity.webView).getLastEvaluatedJavascript().isEmpty();
    }

    @Test
    public void injectionFollowsSchemeHostRulesAndContext() {
        // Everything but letters and digits is removed from the token before it goes into the
        // script.
        activity.pageToken = "a-b_c.1";
        assertTrue(injects("https://mem.example.com/x"));
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("var TOKEN = 'abc1';"));
        assertFalse(injects("file:///android_asset/x.html"));
        assertFalse(activity.hostAllowed);
        assertFalse(injects("https://m.example.com/"));
        assertTrue(activity.hostAllowed);
        assertFalse(injects("https://www.example.com/"));
        assertFalse(injects("https://badexample.com/"));
        assertFalse(activity.hostAllowed);

        activity.rescueActive = true;
        assertTrue(injects("https://m.example.com/"));
        assertTrue(injects("http://www.example.com/"));
        assertTrue(injects("https://example.net/"));
        assertFalse(injects("https://badexample.com/"));
    }
}
