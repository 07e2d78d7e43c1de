/*
 * Routes the main WebView's navigation and loading. shouldOverrideUrlLoading keeps the channel's
 * hosts inside the WebView and hands other main-frame links to external apps. While rescueContext
 * is on, shouldInterceptRequest fetches http(s) GET and HEAD loads through WebRequestHelper
 * instead of the WebView's own network stack. Fetched main-frame HTML is decoded, given the bridge
 * script with the current page token, and returned without its CSP headers; other bodies are
 * streamed as received, and main-frame redirects become a small script page. Page-start, finish,
 * history, error and render-crash events go to the callbacks given at construction.
 */
package app.webview.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.channel.ResourceRequestResult;
import app.channel.TaskRunnable;
import app.channel.WebRequestHelper;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * WebViewClient that, while rescue networking is on, fetches GET/HEAD requests itself and injects
 * a bridge script into main-frame HTML pages so that POST traffic goes through the native bridge.
 */
public final class PageWebViewClient extends WebViewClient {
    /**
     * Passed to WebRequestHelper.executeRequest for every rescued fetch.
     */
    public final Context context;
    /**
     * Decides in shouldOverrideUrlLoading which hosts stay inside the WebView, and is given
     * rescueContext as its second argument.
     */
    public final ChannelConfig urlPolicy;
    /**
     * Read in shouldInterceptRequest, which the WebView calls off the UI thread, hence volatile.
     * While it is false nothing is intercepted and main-frame load errors are reported through
     * onError.
     */
    public volatile boolean rescueContext;
    /**
     * Asked once per rewritten page for the token written into the bridge script; an empty token
     * skips the injection.
     */
    public final Function0 pageTokenProvider;
    /**
     * Receives only non-blank URLs that are not data: URLs; unlike the other callbacks it is not
     * null-checked.
     */
    public final Function2 onPageFinished;
    /**
     * Receives false for the main-frame error codes listed in onReceivedError.
     */
    public final Function1 onError;
    public final Function2 onPageStarted;
    public final Function1 onDoUpdateVisitedHistory;
    public final Function0 onRenderProcessGone;

    public PageWebViewClient(Context context, ChannelConfig urlPolicy, Function0 pageTokenProvider, Function2 onPageFinished, Function1 onError, Function2 onPageStarted, Function1 onDoUpdateVisitedHistory, Function0 onRenderProcessGone) {
        super();
        this.context = context;
        this.urlPolicy = urlPolicy;
        this.rescueContext = false;
        this.pageTokenProvider = pageTokenProvider;
        this.onPageFinished = onPageFinished;
        this.onError = onError;
        this.onPageStarted = onPageStarted;
        this.onDoUpdateVisitedHistory = onDoUpdateVisitedHistory;
        this.onRenderProcessGone = onRenderProcessGone;
    }

    /** Resolves the redirect target against the page URL and returns a page that navigates there by script. */
    public static WebResourceResponse buildRedirectResponse(String str, String str2) {
        // str is the redirect target and str2 the page URL; if resolving throws, for example
        // because the page URL is malformed, the raw target is used unresolved.
        Object str3 = str;
        Object resolved;
        try {
            URL base = new URL(str2);
            resolved = new URL(base, str).toString();
        } catch (Throwable th) {
            resolved = ResultKt.createFailure(th);
        }
        if (!(resolved instanceof Result.Failure)) {
            str3 = resolved;
        }
        // Replacing quotes with %22 and < with %3C keeps the target from ending the script string
        // or the script element; trimIndent strips the surrounding newlines and indentation.
        String g = StringsKt.trimIndent("\n      <!DOCTYPE html><html><head><meta charset=\"utf-8\">\n      <script>location.replace(\"" + StringsKt.replace(StringsKt.replace((String) str3, "\"", "%22", false), "<", "%3C", false) + "\");</script>\n      </head><body></body></html>\n    ");
        // no-store keeps this interim page out of the cache, so visiting the URL again fetches it
        // anew.
        Map singletonMap = Collections.singletonMap("Cache-Control", "no-store");
        byte[] bytes = g.getBytes(Charsets.UTF_8);
        // The status is 200 and the redirect happens by script, so the WebView renders this page
        // and the target then loads as a new navigation.
        return new WebResourceResponse("text/html", "utf-8", 200, "OK", singletonMap, new ByteArrayInputStream(bytes));
    }

    /**
     * z is true for main-frame requests; only then is a text/html body read fully and rewritten,
     * and any other response keeps its body unread and streams it.
     */
    public final WebResourceResponse buildInterceptedResponse(ResourceRequestResult result, boolean z) throws IOException {
        InputStream inputStream;
        // Exact match on the lower-cased type from ResourceRequestResult, whose parameters are
        // already split off, so "text/html; charset=utf-8" counts while application/xhtml+xml does
        // not.
        boolean a = Intrinsics.areEqual(result.contentType, "text/html");
        boolean z2 = z && a;
        String str = result.charset;
        if (z2) {
            // getBody reads the whole body into memory and closes the response, so this path holds
            // the full page.
            byte[] bArr = result.getBody();
            Object charsetResult;
            try {
                // An unknown or null encoding name falls back to UTF-8 instead of failing the
                // page.
                charsetResult = Charset.forName(str);
            } catch (Throwable th2) {
                charsetResult = ResultKt.createFailure(th2);
            }
            Charset charset = (Charset) (charsetResult instanceof Result.Failure ? Charsets.UTF_8 : charsetResult);
            String str2 = new String(bArr, charset);
            // The token is taken at fetch time, so each page carries the token current when it was
            // loaded.
            String token = (String) this.pageTokenProvider.invoke();
            // With an empty token the decoded text is not used, and the original bytes are served
            // unchanged.
            if (token.length() != 0) {
                // Only letters and digits of the token go into the script.
                StringBuilder sb = new StringBuilder();
                int length = token.length();
                int i = 0;
                while (i < length) {
                    char c = token.charAt(i);
                    // Example: the token ab-12_c becomes ab12c, so nothing in it can leave the
                    // JavaScript string literal it replaces.
                    if (Character.isLetterOrDigit(c)) {
                        sb.append(c);
                    }
                    i++;
                }
                String str3 = sb.toString();
                // The placeholder __CMS_PAGE_TOKEN__ is swapped for the filtered token. The script
                // patches fetch, XMLHttpRequest and form submits so that requests with a text body
                // go to window.AndroidAppNative.httpRequest with that token.
                String script = "<script>" + StringsKt.replace("(function(){\n  if (window.__cmsNativeNetReady) { return; }\n  var B = window.AndroidAppNative;\n  if (!B || typeof B.httpRequest !== 'function') { return; }\n  var TOKEN = '__CMS_PAGE_TOKEN__';\n  window.__cmsNativeNetReady = 1;\n  window.AndroidApp = {\n    isNativeApp: function(){ return true; },\n    getDeviceId: function(){ try { return String(B.getDeviceId() || ''); } catch (e) { return ''; } }\n  };\n\n  function abs(u){ try { return new URL(String(u), document.baseURI).href; } catch (e) { return String(u || ''); } }\n  function hasBody(m){ m = String(m || 'GET').toUpperCase(); return m !== 'GET' && m !== 'HEAD'; }\n  function rescueOn(){ try { return String(B.isRescueNetworking() || '0') === '1'; } catch (e) { return false; } }\n  function toText(body){\n    if (body == null) { return ''; }\n    if (typeof body === 'string') { return body; }\n    if (typeof URLSearchParams !== 'undefined' && body instanceof URLSearchParams) { return body.toString(); }\n    if (typeof FormData !== 'undefined' && body instanceof FormData) { return null; }\n    if (typeof Blob !== 'undefined' && body instanceof Blob) { return null; }\n    if (typeof ArrayBuffer !== 'undefined' && (body instanceof ArrayBuffer || (body.buffer instanceof ArrayBuffer))) { return null; }\n    return String(body);\n  }\n  // follow=1 for fetch/XHR (they must behave like redirect:'follow'); 0 for form navigation, where the\n  // Location header is what tells the WebView where to go next.\n  // Retrying a POST is only safe when the request provably never left the device; a read timeout may\n  // already have been processed upstream, and replaying it would double-submit a login or a deposit.\n  var RETRYABLE = /UnknownHost|ConnectException|SSLHandshake|NoRouteToHost|PortUnreachable|token_denied|scheme_denied|bridge_parse_failed|no_config/i;\n  function canRetry(res){ return !!(res && res.error && RETRYABLE.test(String(res.error))); }\n\n  function send(url, method, body, headers, follow){\n    var raw = B.httpRequest(abs(url), String(method).toUpperCase(), body == null ? '' : String(body), JSON.stringify(headers || {}), TOKEN, follow ? '1' : '0');\n    try { return JSON.parse(raw || '{}'); } catch (e) { return { ok: false, error: 'bridge_parse_failed' }; }\n  }\n\n  var origFetch = window.fetch;\n  if (typeof origFetch === 'function' && typeof Response === 'function') {\n    window.fetch = function(input, init){\n      init = init || {};\n      var method = init.method || (input && input.method) || 'GET';\n      if (!hasBody(method)) { return origFetch.apply(this, arguments); }\n      try {\n        var url = typeof input === 'string' ? input : (input && input.url ? String(input.url) : '');\n        var payload = init.body === undefined && typeof Request === 'function' && input instanceof Request ? null : toText(init.body);\n        if (!url || payload === null) { return origFetch.apply(this, arguments); }\n        var headers = {};\n        var h = init.headers || (input && input.headers);\n        if (h) {\n          if (typeof h.forEach === 'function') { h.forEach(function(v, k){ headers[k] = v; }); }\n          else { Object.keys(h).forEach(function(k){ headers[k] = h[k]; }); }\n        }\n        var res = send(url, method, payload, headers, true);\n        if (!res || res.ok !== true) {\n          if (!rescueOn() && canRetry(res)) { return origFetch.apply(this, arguments); }\n          var detail = (res && res.error) ? String(res.error) : 'network_error';\n          return Promise.resolve(new Response(\n            JSON.stringify({ ok: false, Login: null, Text: 'apk_network_error', Detail: detail }),\n            { status: 502, headers: { 'Content-Type': 'application/json' } }\n          ));\n        }\n        var status = (res.status >= 200 && res.status <= 599) ? res.status : 502;\n        var body = (status === 204 || status === 205 || status === 304) ? null : String(res.body == null ? '' : res.body);\n        var outHeaders = { 'Content-Type': res.contentType || 'text/plain' };\n        if (res.headers) { Object.keys(res.headers).forEach(function(k){ if (String(k).toLowerCase() !== 'content-encoding') { outHeaders[k] = String(res.headers[k]); } }); }\n        return Promise.resolve(new Response(body, { status: status, statusText: res.statusText || '', headers: outHeaders }));\n      } catch (e) {\n        return origFetch.apply(this, arguments);\n      }\n    };\n  }\n\n  var XP = window.XMLHttpRequest && window.XMLHttpRequest.prototype;\n  if (XP && XP.open && XP.send) {\n    var origOpen = XP.open;\n    var origSend = XP.send;\n    var origSetHeader = XP.setRequestHeader;\n    XP.open = function(method, url){\n      this.__cmsMethod = String(method || 'GET').toUpperCase();\n      this.__cmsUrl = url;\n      this.__cmsHeaders = {};\n      this.__cmsAsync = arguments.length > 2 ? arguments[2] !== false : true;\n      return origOpen.apply(this, arguments);\n    };\n    XP.setRequestHeader = function(name, value){\n      try { if (this.__cmsHeaders) { this.__cmsHeaders[name] = value; } } catch (e) {}\n      return origSetHeader.apply(this, arguments);\n    };\n    XP.send = function(body){\n      var xhr = this;\n      var payload = toText(body);\n      if (!hasBody(xhr.__cmsMethod) || payload === null) { return origSend.apply(xhr, arguments); }\n      var args = arguments;\n      var run = function(){\n        var res = send(xhr.__cmsUrl, xhr.__cmsMethod, payload, xhr.__cmsHeaders, true);\n        if ((!res || res.ok !== true) && !rescueOn() && canRetry(res)) { origSend.apply(xhr, args); return; }\n        deliver(xhr, res);\n      };\n      if (xhr.__cmsAsync === false) { run(); } else { setTimeout(run, 0); }\n      return undefined;\n    };\n  }\n\n  function deliver(xhr, res){\n    var ok = !!(res && res.ok === true);\n    var status = ok ? (res.status || 200) : 0;\n    var text = ok ? String(res.body == null ? '' : res.body) : '';\n    var headers = (ok && res.headers) ? res.headers : {};\n    function fix(name, getter){ try { Object.defineProperty(xhr, name, { configurable: true, get: getter }); } catch (e) {} }\n    fix('readyState', function(){ return 4; });\n    fix('status', function(){ return status; });\n    fix('statusText', function(){ return ok ? (res.statusText || 'OK') : ''; });\n    fix('responseText', function(){ return text; });\n    fix('responseURL', function(){ return abs(xhr.__cmsUrl); });\n    fix('response', function(){\n      if (xhr.responseType === 'json') { try { return JSON.parse(text); } catch (e) { return null; } }\n      return text;\n    });\n    xhr.getAllResponseHeaders = function(){\n      return Object.keys(headers).map(function(k){ return String(k).toLowerCase() + ': ' + headers[k]; }).join('\\r\\n') + '\\r\\n';\n    };\n    xhr.getResponseHeader = function(name){\n      var want = String(name || '').toLowerCase();\n      var hit = null;\n      Object.keys(headers).forEach(function(k){ if (String(k).toLowerCase() === want) { hit = String(headers[k]); } });\n      return hit;\n    };\n    function fire(type, progress){\n      try {\n        var ev = progress && typeof ProgressEvent === 'function' ? new ProgressEvent(type) : new Event(type);\n        xhr.dispatchEvent(ev);\n      } catch (e) {\n        try { if (typeof xhr['on' + type] === 'function') { xhr['on' + type](); } } catch (e2) {}\n      }\n    }\n    fire('readystatechange', false);\n    fire(ok ? 'load' : 'error', true);\n    fire('loadend', true);\n  }\n\n  // Only POST navigations in rescue are hijacked: outside rescue the WebView stack is fine, and a form\n  // the page handles itself with fetch/XHR is already covered by the patches above.\n  function formEligible(form){\n    if (!form || !form.tagName || form.tagName.toUpperCase() !== 'FORM') { return false; }\n    if (!rescueOn()) { return false; }\n    if (String(form.method || 'get').toUpperCase() !== 'POST') { return false; }\n    if (form.getAttribute('data-cms-native-skip') !== null) { return false; }\n    return String(form.enctype || '').indexOf('multipart') !== 0;\n  }\n  function formPayload(form){\n    try { return new URLSearchParams(new FormData(form)).toString(); } catch (e) { return null; }\n  }\n  function submitPayload(form, payload){\n    var res = send(form.action || location.href, 'POST', payload, { 'Content-Type': 'application/x-www-form-urlencoded;charset=UTF-8' }, false);\n    if (!res || res.ok !== true) { return; }\n    var target = null;\n    if (res.headers) { Object.keys(res.headers).forEach(function(k){ if (String(k).toLowerCase() === 'location') { target = String(res.headers[k]); } }); }\n    if (target) { window.location.assign(abs(target)); return; }\n    try {\n      document.open();\n      document.write(String(res.body == null ? '' : res.body));\n      document.close();\n    } catch (e) {}\n  }\n\n  document.addEventListener('submit', function(ev){\n    if (ev.defaultPrevented) { return; }\n    var form = ev.target;\n    if (!formEligible(form)) { return; }\n    var payload = formPayload(form);\n    if (payload === null) { return; }\n    ev.preventDefault();\n    submitPayload(form, payload);\n  }, false);\n\n  // `form.submit()` from script never fires the submit event, so themes that log in that way would\n  // otherwise bypass the bridge and hit the blocked DNS stack.\n  var HF = window.HTMLFormElement && window.HTMLFormElement.prototype;\n  if (HF && typeof HF.submit === 'function') {\n    var origFormSubmit = HF.submit;\n    HF.submit = function(){\n      if (formEligible(this)) {\n        var payload = formPayload(this);\n        if (payload !== null) { submitPayload(this, payload); return undefined; }\n      }\n      return origFormSubmit.apply(this, arguments);\n    };\n  }\n})();", "__CMS_PAGE_TOKEN__", str3, false) + "</script>";
                // The script goes right after the opening <head> tag, or in front of the document.
                int headStart = StringsKt.indexOf(str2, "<head", 0, true);
                int headEnd;
                // Example: for <html><head lang="en"><title>, headStart is 6 and headEnd is the
                // '>' that closes that tag, so the script lands just before <title>; with no
                // <head, or no '>' after it, the script is prepended.
                if (headStart < 0 || (headEnd = StringsKt.indexOf(str2, '>', headStart, false)) <= 0) {
                    str2 = script + str2;
                } else {
                    String substring = str2.substring(0, headEnd + 1);
                    String substring2 = str2.substring(headEnd + 1);
                    str2 = substring + script + substring2;
                }
                // Re-encoded with the same charset that was used for decoding.
                bArr = str2.getBytes(charset);
            }
            inputStream = new ByteArrayInputStream(bArr);
        } else {
            okhttp3.ResponseBody body = result.response.body();
            if (body != null) {
                // The OkHttp body is streamed straight through without being buffered here.
                inputStream = body.source().inputStream();
            } else {
                inputStream = new ByteArrayInputStream(new byte[0]);
            }
        }
        Map map = result.headers;
        // Only for rewritten HTML, any header whose name starts with content-security-policy,
        // ignoring case, is dropped, which also removes the report-only variant, so a server
        // policy does not hold back the injected inline script.
        if (z2) {
            AbstractMap filtered = new LinkedHashMap<>();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                if (!StringsKt.startsWith((String) entry.getKey(), "content-security-policy", true)) {
                    filtered.put(entry.getKey(), entry.getValue());
                }
            }
            map = filtered;
        }
        // The encoding is the declared charset, else utf-8 for HTML, else null. An empty reason
        // phrase, as sent over HTTP/2, becomes the status number such as "200", because
        // WebResourceResponse does not accept an empty one.
        return new WebResourceResponse(result.contentType, str != null ? str : !a ? null : "utf-8", result.status, result.statusText.length() != 0 ? result.statusText : String.valueOf(result.status), map, inputStream);
    }

    @Override // android.webkit.WebViewClient
    public final void doUpdateVisitedHistory(WebView webView, String str, boolean z) {
        super.doUpdateVisitedHistory(webView, str, z);
        // Null views are skipped so the history callback always gets a real WebView.
        if (webView != null) {
            Function1 callback = this.onDoUpdateVisitedHistory;
            if (callback != null) {
                callback.invoke(webView);
            }
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        // Blank URLs and data: URLs never reach the page-finished callback.
        if (webView != null && str != null && !StringsKt.isBlank(str) && !StringsKt.startsWith(str, "data:", false)) {
            this.onPageFinished.invoke(webView, str);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        if (webView == null) {
            return;
        }
        Function2 callback = this.onPageStarted;
        if (callback != null) {
            // The URL is passed on even when it is null.
            callback.invoke(webView, str);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // Only main-frame failures outside rescue are reported; subresource errors, and every
        // error during rescue, are left to the WebView.
        if (webResourceRequest == null || !webResourceRequest.isForMainFrame() || this.rescueContext) {
            return;
        }
        Integer valueOf = webResourceError != null ? Integer.valueOf(webResourceError.getErrorCode()) : null;
        // Only these six error codes reach the callback; any other code, or a missing error
        // object, returns here.
        if ((valueOf == null || valueOf.intValue() != -2) && ((valueOf == null || valueOf.intValue() != -6) && ((valueOf == null || valueOf.intValue() != -8) && ((valueOf == null || valueOf.intValue() != -11) && ((valueOf == null || valueOf.intValue() != -5) && (valueOf == null || valueOf.intValue() != -7)))))) {
            return;
        }
        Function1 callback = this.onError;
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Every certificate error cancels the load; no path lets it proceed.
        if (sslErrorHandler != null) {
            sslErrorHandler.cancel();
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        Object crashed;
        // didCrash is read inside a try; if it throws, the log shows crashed=null.
        if (renderProcessGoneDetail != null) {
            try {
                crashed = renderProcessGoneDetail.didCrash();
            } catch (Throwable th) {
                crashed = ResultKt.createFailure(th);
            }
        } else {
            crashed = null;
        }
        Log.w("CmsApkRescue", "render process gone, crashed=" + (!(crashed instanceof Result.Failure) ? crashed : null));
        Function0 callback = this.onRenderProcessGone;
        if (callback != null) {
            callback.invoke();
        }
        // Returning true reports the lost renderer as handled, so the system does not end the app
        // process.
        return true;
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning null lets the WebView load the request itself, which happens for every request
        // while rescue is off.
        if (!this.rescueContext) {
            return null;
        }
        Uri url = webResourceRequest.getUrl();
        String scheme = url.getScheme();
        if (scheme != null) {
            scheme = scheme.toLowerCase(Locale.ROOT);
        }
        // Only http and https are fetched here; other schemes such as data: or blob: stay with the
        // WebView.
        if (!Intrinsics.areEqual(scheme, "https") && !Intrinsics.areEqual(scheme, "http")) {
            return null;
        }
        String method = webResourceRequest.getMethod();
        Locale locale = Locale.ROOT;
        String upperCase = method.toUpperCase(locale);
        // Methods other than GET and HEAD are not intercepted, since WebResourceRequest carries no
        // request body; the injected script routes those through the native bridge.
        if (!upperCase.equals("GET") && !upperCase.equals("HEAD")) {
            return null;
        }
        String host = url.getHost();
        String hostName;
        if (host != null) {
            String lowerHost = host.toLowerCase(locale);
            hostName = StringsKt.trim((CharSequence) lowerHost).toString();
        } else {
            hostName = null;
        }
        // A missing host becomes an empty string, which skips the list checks below and is fetched
        // like any other.
        if (hostName == null) {
            hostName = "";
        }
        // Hosts on these lists are left to the WebView.
        if (hostName.length() != 0) {
            if (CloudflareHosts.cloudflareDomains.contains(hostName)) {
                return null;
            }
            List list2 = CloudflareHosts.cloudflareSuffixes;
            if (!(list2 instanceof Collection) || !list2.isEmpty()) {
                Iterator it2 = list2.iterator();
                while (it2.hasNext()) {
                    // Example: challenges.cloudflare.com ends with .cloudflare.com and is left to
                    // the WebView, and the bare cloudflare.net is caught by the set above.
                    if (StringsKt.endsWith(hostName, (String) it2.next(), false)) {
                        return null;
                    }
                }
            }
        }
        try {
            String urlString = url.toString();
            Map requestHeaders = webResourceRequest.getRequestHeaders();
            if (requestHeaders == null) {
                requestHeaders = MapsKt.emptyMap();
            }
            // Sent with the WebView's own request headers and no body; the last argument is true
            // for subresources.
            ResourceRequestResult resourceRequestResult = WebRequestHelper.executeRequest(this.context, urlString, upperCase, null, requestHeaders, false, !webResourceRequest.isForMainFrame());
            // A main-frame redirect is not passed on as is: its response is closed unread and
            // replaced by buildRedirectResponse's script page, with an empty target when Location
            // is missing.
            if (webResourceRequest.isForMainFrame() && resourceRequestResult.isRedirect) {
                String str = resourceRequestResult.location;
                if (str == null) {
                    str = "";
                }
                resourceRequestResult.response.close();
                String url2 = url.toString();
                return buildRedirectResponse(str, url2);
            }
            // Subresource redirects and every other answer go through buildInterceptedResponse,
            // which rewrites only main-frame HTML.
            return buildInterceptedResponse(resourceRequestResult, webResourceRequest.isForMainFrame());
        } catch (Exception e) {
            Log.w("CmsApkRescue", "rescue fetch failed " + url.getHost() + " " + e.getClass().getSimpleName());
            // Any fetch failure answers with an empty 503, so the WebView does not load the
            // request on its own stack; for the main frame, a TaskRunnable of kind 3 is also
            // posted to the view's thread.
            if (webResourceRequest.isForMainFrame()) {
                webView.post(new TaskRunnable(3, this));
            }
            return new WebResourceResponse("text/plain", "utf-8", 503, "Service Unavailable", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String str;
        Uri url = webResourceRequest.getUrl();
        String scheme = url.getScheme();
        if (scheme != null) {
            str = scheme.toLowerCase(Locale.ROOT);
        } else {
            str = null;
        }
        if (str == null) {
            str = "";
        }
        if (str.equals("http") || str.equals("https")) {
            String host = url.getHost();
            String str2 = null;
            if (host != null) {
                str2 = host.toLowerCase(Locale.ROOT);
            }
            if (str2 == null) {
                str2 = "";
            }
            // While rescue is on, subdomains of the channel's hosts also stay in the WebView.
            if (this.urlPolicy.isHostAllowed(str2, this.rescueContext)) {
                return false;
            }
        }
        // Subframe http(s) loads to any host stay in the WebView, so only main-frame loads to
        // hosts off the channel leave it.
        if (!webResourceRequest.isForMainFrame() && (str.equals("http") || str.equals("https"))) {
            return false;
        }
        String uri = url.toString();
        String scheme2 = url.getScheme();
        String lowerScheme = null;
        if (scheme2 != null) {
            lowerScheme = scheme2.toLowerCase(Locale.ROOT);
        }
        Intent intent;
        // intent: URIs are parsed with Intent.parseUri; an unparsable one gives a null intent, and
        // the method still returns true, so nothing opens.
        if (Intrinsics.areEqual(lowerScheme, "intent")) {
            Object parsed;
            try {
                parsed = Intent.parseUri(uri, 1);
            } catch (Throwable th) {
                parsed = ResultKt.createFailure(th);
            }
            intent = (Intent) (parsed instanceof Result.Failure ? null : parsed);
            if (intent != null) {
                // Only let the intent reach browsable activities chosen by the system.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addCategory("android.intent.category.BROWSABLE");
                // Masking with -4 clears the two lowest flag bits that the page's URI may have
                // set.
                intent.setFlags(intent.getFlags() & (-4));
            }
        } else {
            // Any other scheme, including main-frame http(s) to a foreign host, becomes a plain
            // VIEW intent that the system routes to an app.
            intent = new Intent("android.intent.action.VIEW", url);
        }
        if (intent != null) {
            intent.addFlags(268435456);
            Object started;
            try {
                webView.getContext().startActivity(intent);
                started = Boolean.TRUE;
            } catch (Throwable th2) {
                started = ResultKt.createFailure(th2);
            }
            // When no app handles the intent or starting it throws, only a browser_fallback_url
            // with an http or https scheme is loaded here; VIEW intents built above carry no such
            // extra, so they just stop.
            if (!((Boolean) (started instanceof Result.Failure ? Boolean.FALSE : started)).booleanValue()) {
                String fallback = intent.getStringExtra("browser_fallback_url");
                String trimmed = fallback != null ? StringsKt.trim((CharSequence) fallback).toString() : null;
                String str3 = trimmed != null ? trimmed : "";
                Object fallbackScheme;
                try {
                    String scheme3 = Uri.parse(str3).getScheme();
                    if (scheme3 != null) {
                        fallbackScheme = scheme3.toLowerCase(Locale.ROOT);
                    } else {
                        fallbackScheme = null;
                    }
                } catch (Throwable th3) {
                    fallbackScheme = ResultKt.createFailure(th3);
                }
                String fallbackSchemeName = (String) (fallbackScheme instanceof Result.Failure ? null : fallbackScheme);
                if (Intrinsics.areEqual(fallbackSchemeName, "https") || Intrinsics.areEqual(fallbackSchemeName, "http")) {
                    webView.loadUrl(str3);
                }
            }
        }
        // Reached for every main-frame navigation that leaves the WebView, whether an app opened,
        // the fallback loaded or nothing happened.
        return true;
    }
}
