package app.channel;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One background warm-up job, chosen by kind. Kind 1: DnsResolver's background resolve of one host
 * (first = the DnsResolver, second = the lower-cased host), which then drops the host from
 * inFlight. Kind 2: one warm-up request (first = the URL, second = the OkHttpClient).
 */
public final class HostPrefetchTask implements Runnable {
    public final Object first;
    public final int kind;
    public final Object second;

    public HostPrefetchTask(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 1: {
                DnsResolver resolver = (DnsResolver) this.first;
                String host = (String) this.second;
                try {
                    // A success lands in the cache through resolveConcurrently.
                    resolver.resolveConcurrently(host);
                } catch (Throwable th) {
                    Log.w("CmsApkDns", "background resolve failed for " + host + ": " + th);
                } finally {
                    synchronized (resolver.inFlight) {
                        resolver.inFlight.remove(host);
                    }
                }
                return;
            }
            default: {
                String url = (String) this.first;
                OkHttpClient client = (OkHttpClient) this.second;
                // Only the connection (DNS, TCP, TLS) is warmed; the body is not read.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    Log.i("CmsApkDns", "warm-up " + url + " -> " + response.code());
                } catch (Throwable th) {
                    Log.w("CmsApkDns", "warm-up failed for " + url + ": " + th);
                }
                return;
            }
        }
    }
}
