/*
 * Replays a WebView resource request through OkHttp so the app can fetch it itself. executeRequest
 * normalizes the method and copies the caller's headers, leaving out hop-by-hop and length
 * headers. It fills in Origin, Referer and Cookie from the URL and the WebView cookie store when
 * the caller sent none, and builds a body for methods other than GET and HEAD. It then picks one
 * of several shared clients and runs the call on the current thread. Any Set-Cookie values are
 * written back to the WebView cookie store before the response is wrapped.
 */
package app.channel;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.webview.support.HttpClientProvider;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class WebRequestHelper {
    /**
     * Lowercase request header names left out of the copy; each caller header name is trimmed and
     * lowercased before it is checked against this set.
     */
    public static final Set ignoredRequestHeaders = SetsKt.setOf(new String[]{"accept-encoding", "connection", "content-length", "host", "keep-alive", "proxy-connection", "transfer-encoding", "upgrade"});
    /**
     * Lowercase response header names marked for dropping; set-cookie is among them, and
     * executeRequest passes those values to CookieManager instead.
     */
    public static final Set ignoredResponseHeaders = SetsKt.setOf(new String[]{"connection", "content-encoding", "content-length", "keep-alive", "set-cookie", "transfer-encoding", "upgrade"});

    public static ResourceRequestResult executeRequest(Context context, String url, String rawMethod, String body, Map headers, boolean tuned, boolean dataRequest) throws IOException {
        String method = rawMethod.toUpperCase(Locale.ROOT);
        // A blank method becomes GET, and anything else is sent uppercased; for example "post"
        // becomes POST.
        String requestMethod = StringsKt.isBlank(method) ? "GET" : method;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            String headerName = (String) entry.getKey();
            String headerValue = (String) entry.getValue();
            String trimmedName = StringsKt.trim((CharSequence) headerName).toString();
            // Names are trimmed and compared case-insensitively, so " Host " is skipped and an
            // empty name is ignored. header() replaces any earlier value, so two keys that trim to
            // the same name keep the later one.
            if (trimmedName.length() > 0 && !ignoredRequestHeaders.contains(trimmedName.toLowerCase(Locale.ROOT))) {
                requestBuilder.header(trimmedName, headerValue);
            }
        }
        // Every method other than GET and HEAD gets a body, including DELETE and OPTIONS.
        boolean hasBody = !requestMethod.equals("GET") && !requestMethod.equals("HEAD");
        Uri uri = Uri.parse(url);
        String origin = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        // Origin is added only to requests that carry a body, and only when no caller key matches
        // "Origin" ignoring case; the keys are compared untrimmed.
        if (hasBody) {
            boolean hasOrigin = false;
            for (Object key : headers.keySet()) {
                if (StringsKt.equals((String) key, "Origin", true)) {
                    hasOrigin = true;
                    break;
                }
            }
            if (!hasOrigin) {
                requestBuilder.header("Origin", origin);
            }
        }
        boolean hasReferer = false;
        for (Object key : headers.keySet()) {
            if (StringsKt.equals((String) key, "Referer", true)) {
                hasReferer = true;
                break;
            }
        }
        // Referer defaults to the origin followed by "/" for every method, unless the caller sent
        // one.
        if (!hasReferer) {
            requestBuilder.header("Referer", origin + "/");
        }
        // Cookies stored by the WebView for the page, its site root or its origin
        Iterable<String> cookieUrls = CollectionsKt.listOf(new String[]{url, origin + "/", origin});
        List<String> cookies = new ArrayList<>();
        // A failed lookup becomes null, so a bad URL skips that entry without stopping the others.
        for (String cookieUrl : cookieUrls) {
            Object result;
            try {
                result = CookieManager.getInstance().getCookie(cookieUrl);
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            if (result instanceof Result.Failure) {
                result = null;
            }
            String cookie = (String) result;
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        String cookieValue = null;
        // Only the first non-blank cookie string is used; the strings for the page, the site root
        // and the origin are not merged.
        for (String cookie : cookies) {
            if (!StringsKt.isBlank(cookie)) {
                cookieValue = cookie;
                break;
            }
        }
        if (cookieValue != null && !StringsKt.isBlank(cookieValue)) {
            boolean hasCookie = false;
            for (Object key : headers.keySet()) {
                if (StringsKt.equals((String) key, "Cookie", true)) {
                    hasCookie = true;
                    break;
                }
            }
            if (!hasCookie) {
                requestBuilder.header("Cookie", cookieValue);
            }
        }
        if (hasBody) {
            Map.Entry contentTypeEntry = null;
            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                if (StringsKt.equals((String) entry.getKey(), "Content-Type", true)) {
                    contentTypeEntry = entry;
                    break;
                }
            }
            String contentType;
            // A missing Content-Type, or one whose value is null, defaults to form encoding in
            // UTF-8.
            if (contentTypeEntry == null || (contentType = (String) contentTypeEntry.getValue()) == null) {
                contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            }
            String payload = body == null ? "" : body;
            MediaType mediaType = null;
            try {
                // A content type that cannot be parsed leaves mediaType null; the body is then
                // UTF-8 bytes sent with no content type.
                mediaType = MediaType.get(contentType);
            } catch (IllegalArgumentException e) {
            }
            Charset charset = Charsets.UTF_8;
            if (mediaType != null) {
                String charsetName = mediaType.parameter("charset");
                // A type with no charset parameter is handled like an unknown charset. Example:
                // "application/json" is encoded as UTF-8 and sent as "application/json;
                // charset=utf-8".
                if (charsetName == null) {
                    charset = null;
                } else {
                    charset = null;
                    try {
                        charset = Charset.forName(charsetName);
                    } catch (IllegalArgumentException e) {
                    }
                }
                // Unknown or missing charset: encode as UTF-8 and say so in the content type
                if (charset == null) {
                    charset = Charsets.UTF_8;
                    String fallbackType = mediaType + "; charset=utf-8";
                    MediaType fallbackMediaType = null;
                    try {
                        fallbackMediaType = MediaType.get(fallbackType);
                    } catch (IllegalArgumentException e) {
                    }
                    // If the extended type fails to parse too, the body is sent without a content
                    // type.
                    mediaType = fallbackMediaType;
                }
            }
            // The body uses the declared charset when Java knows it, and UTF-8 otherwise.
            byte[] bytes = payload.getBytes(charset);
            int length = bytes.length;
            requestBuilder.method(requestMethod, RequestBody.create(bytes, mediaType, 0, length));
        } else if (requestMethod.equals("HEAD")) {
            requestBuilder.method("HEAD", null);
        } else {
            requestBuilder.method("GET", null);
        }
        OkHttpClient client;
        // With tuned set, a lazily built shared client is used with 6 s connect, 12 s read and 15
        // s total timeouts; the data client follows redirects and the image client does not.
        // Without tuned, data requests use the base client and other requests use a shared client
        // that only turns off redirects.
        if (tuned) {
            HttpClientProvider instance = HttpClientProvider.INSTANCE;
            Context applicationContext = context.getApplicationContext();
            client = dataRequest ? HttpClientProvider.dataClient : HttpClientProvider.imageClient;
            // The field is read again under the provider's lock, so a caller that waited on the
            // lock reuses the client built by the caller ahead of it.
            if (client == null) {
                synchronized (instance) {
                    client = dataRequest ? HttpClientProvider.dataClient : HttpClientProvider.imageClient;
                    if (client == null) {
                        OkHttpClient.Builder clientBuilder = instance.getClient(applicationContext).newBuilder();
                        clientBuilder.followRedirects(dataRequest);
                        clientBuilder.followSslRedirects(dataRequest);
                        TimeUnit unit = TimeUnit.SECONDS;
                        clientBuilder.connectTimeout(6L, unit);
                        clientBuilder.readTimeout(12L, unit);
                        clientBuilder.callTimeout(15L, unit);
                        client = clientBuilder.build();
                        if (dataRequest) {
                            HttpClientProvider.dataClient = client;
                        } else {
                            HttpClientProvider.imageClient = client;
                        }
                    }
                }
            }
        } else {
            if (dataRequest) {
                client = HttpClientProvider.INSTANCE.getClient(context);
            } else {
                HttpClientProvider instance2 = HttpClientProvider.INSTANCE;
                Context applicationContext2 = context.getApplicationContext();
                client = HttpClientProvider.prefetchClient;
                if (client == null) {
                    synchronized (instance2) {
                        client = HttpClientProvider.prefetchClient;
                        if (client == null) {
                            OkHttpClient.Builder clientBuilder2 = instance2.getClient(applicationContext2).newBuilder();
                            clientBuilder2.followRedirects(false);
                            clientBuilder2.followSslRedirects(false);
                            client = clientBuilder2.build();
                            HttpClientProvider.prefetchClient = client;
                        }
                    }
                }
            }
        }
        Request request = requestBuilder.build();
        // execute blocks the calling thread and throws IOException when the call fails; the
        // response is passed on unclosed.
        Response response = client.newCall(request).execute();
        List setCookieValues = response.headers().values("Set-Cookie");
        // Each Set-Cookie value is stored against the request URL, and flush then writes the
        // cookie store out.
        if (!setCookieValues.isEmpty()) {
            CookieManager cookieManagerInstance = CookieManager.getInstance();
            Iterator it2 = setCookieValues.iterator();
            while (it2.hasNext()) {
                cookieManagerInstance.setCookie(url, (String) it2.next());
            }
            cookieManagerInstance.flush();
        }
        return new ResourceRequestResult(response);
    }
}
