package app.channel;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP answer from WebRequestHelper, read by PageWebViewClient (rescue fetching) and by
 * NativeHttpBridge (the page's httpRequest). The body is left unread in response until getBody()
 * is called, so a caller may stream it instead.
 */
public final class ResourceRequestResult {
    public final Response response;
    public final int status;
    /** The reason phrase; empty over HTTP/2, which sends none. */
    public final String statusText;
    /** "type/subtype" in lower case, without parameters; null when the response names none. */
    public final String contentType;
    /** The charset parameter of Content-Type as sent; null when there is none. */
    public final String charset;
    /**
     * Response headers in their order, without WebRequestHelper.ignoredResponseHeaders; repeated
     * names are joined with ", ".
     */
    public final Map<String, String> headers;
    public final boolean isRedirect;
    /** The Location header, or null. */
    public final String location;

    public ResourceRequestResult(Response response) {
        this.response = response;
        this.status = response.code();
        this.statusText = response.message();
        ResponseBody body = response.body();
        MediaType mediaType = body != null ? body.contentType() : null;
        if (mediaType == null) {
            String header = response.header("Content-Type");
            mediaType = header != null ? MediaType.parse(header) : null;
        }
        this.contentType = mediaType != null ? (mediaType.type() + "/" + mediaType.subtype()).toLowerCase(Locale.ROOT) : null;
        this.charset = mediaType != null ? mediaType.parameter("charset") : null;
        Map<String, String> map = new LinkedHashMap<>();
        Headers responseHeaders = response.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            String name = responseHeaders.name(i);
            if (WebRequestHelper.ignoredResponseHeaders.contains(name.toLowerCase(Locale.ROOT))) {
                continue;
            }
            String previous = map.get(name);
            map.put(name, previous == null ? responseHeaders.value(i) : previous + ", " + responseHeaders.value(i));
        }
        this.headers = map;
        this.isRedirect = response.isRedirect();
        this.location = response.header("Location");
    }

    /** Reads the whole body (empty when there is none) and closes the response. */
    public byte[] getBody() throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            response.close();
            return new byte[0];
        }
        return body.bytes();
    }
}
