/*
 * Keeps process-wide singletons that are built lazily: one HTTP client and one HostRegistry. Both
 * are created under this object's monitor, with a double check on volatile fields. Building the
 * client itself fetches the host store, so the registry always exists before the first client and
 * is wired into it. prefetch uses the caller's thread only to extract hosts, then moves registry
 * seeding and warm-up requests to the fixed executor.
 */
package app.webview.support;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.channel.DnsResolver;
import app.channel.NamedThreadFactory;
import app.dns.bootstrap.DnsBootstrap;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * 共享 HTTP client 与 HostRegistry (double-checked lazy init), 以及 prefetch 用的 executor.
 */
public final class HttpClientProvider {
    public static volatile OkHttpClient httpClient;
    public static volatile OkHttpClient dataClient;
    public static volatile OkHttpClient prefetchClient;
    public static volatile OkHttpClient imageClient;
    public static volatile DnsResolver hostStore;
    /**
     * Three threads, shared by the seeding task and every prefetch request it queues.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(3, new NamedThreadFactory(1));
    public static final HttpClientProvider INSTANCE = new HttpClientProvider();

    public final OkHttpClient getClient(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The application context is used so the static singletons never hold an Activity.
        final Context applicationContext = context.getApplicationContext();
        OkHttpClient client = httpClient;
        // The first check runs without locking; the second check inside the lock keeps two threads
        // from both building a client.
        if (client == null) {
            synchronized (this) {
                client = httpClient;
                if (client == null) {
                    HttpClientProvider httpClientProvider = INSTANCE;
                    Intrinsics.checkNotNull(applicationContext);
                    // buildHttpClient calls getHostStore, which locks this again; Java monitors
                    // are reentrant, so the nested lock does not block.
                    OkHttpClient buildHttpClient = httpClientProvider.buildHttpClient(applicationContext);
                    httpClient = buildHttpClient;
                    client = buildHttpClient;
                }
            }
        }
        return client;
    }

    public final DnsResolver getHostStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        final Context applicationContext = context.getApplicationContext();
        DnsResolver hostRegistry = hostStore;
        if (hostRegistry == null) {
            synchronized (this) {
                hostRegistry = hostStore;
                if (hostRegistry == null) {
                    Intrinsics.checkNotNull(applicationContext);
                    DnsBootstrap storage = new DnsBootstrap(applicationContext);
                    DnsResolver hostRegistry2 = new DnsResolver(storage);
                    hostStore = hostRegistry2;
                    hostRegistry = hostRegistry2;
                }
            }
        }
        return hostRegistry;
    }

    /**
     * 从 base URL 取出小写 host (去重), 非空时交给后台 BackgroundInitTask
     * 灌 HostRegistry 并 prefetch.
     */
    public static void prefetch(Context context, ArrayList cmsBaseUrls) {
        Intrinsics.checkNotNullParameter(context, "context");
        final Context applicationContext = context.getApplicationContext();
        ArrayList arrayList = new ArrayList();
        for (String str : (ArrayList<String>) cmsBaseUrls) {
            Intrinsics.checkNotNullParameter(str, "baseUrl");
            String str2 = null;
            try {
                // A parse failure or a missing host skips that URL; lowercasing with Locale.ROOT
                // makes the result independent of the device locale.
                String host = Uri.parse(StringsKt.trim((CharSequence) str).toString()).getHost();
                if (host != null) {
                    str2 = host.toLowerCase(Locale.ROOT);
                }
            } catch (Exception unused) {
            }
            if (str2 != null) {
                arrayList.add(str2);
            }
        }
        final List hosts = CollectionsKt.distinct(arrayList);
        // With no usable host nothing is queued, not even the URL prefetch.
        if (hosts.isEmpty()) {
            return;
        }
        // The task prefetches from the original base URL list, not from the host list.
        executor.execute(new BackgroundInitTask(applicationContext, hosts, cmsBaseUrls, 0));
    }

    public final OkHttpClient buildHttpClient(Context context) {
        File file = new File(context.getCacheDir(), "cms_http_cache");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        DnsResolver hostStore2 = getHostStore(context);
        builder.dns(hostStore2);
        // Cache files go in cms_http_cache under the app cache dir; the remaining lines set
        // durations of 8, 20 and 15 seconds and three flags on the builder.
        builder.cache(new Cache(file, 50L * 1024L * 1024L));
        builder.connectionPool(new ConnectionPool(24, 5L, TimeUnit.MINUTES));
        TimeUnit timeUnit = TimeUnit.SECONDS;
        Intrinsics.checkNotNullParameter(timeUnit, "unit");
        builder.connectTimeout(8L, timeUnit);
        builder.readTimeout(20L, timeUnit);
        builder.writeTimeout(15L, timeUnit);
        builder.retryOnConnectionFailure(true);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        return builder.build();
    }
}
