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

/**
 * 共享 HTTP client 与 HostRegistry (double-checked lazy init), 以及 prefetch 用的 executor.
 */
public final class HttpClientProvider {
    public static volatile B0.B_2 httpClient;
    public static volatile B0.B_2 fallbackClient;
    public static volatile B0.B_2 prefetchClient;
    public static volatile B0.B_2 imageClient;
    public static volatile HostRegistry hostStore;
    /**
     * Three threads, shared by the seeding task and every prefetch request it queues.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(3, new NamedThreadFactory(1));
    public static final HttpClientProvider INSTANCE = new HttpClientProvider();

    public final B0.B_2 getHttpClient(Context context) {
        t0.c.e(context, "context");
        // The application context is used so the static singletons never hold an Activity.
        final Context applicationContext = context.getApplicationContext();
        B0.B_2 client = httpClient;
        // The first check runs without locking; the second check inside the lock keeps two threads
        // from both building a client.
        if (client == null) {
            synchronized (this) {
                client = httpClient;
                if (client == null) {
                    HttpClientProvider httpClientProvider = INSTANCE;
                    t0.c.b(applicationContext);
                    // buildHttpClient calls getHostStore, which locks this again; Java monitors
                    // are reentrant, so the nested lock does not block.
                    B0.B_2 buildHttpClient = httpClientProvider.buildHttpClient(applicationContext);
                    httpClient = buildHttpClient;
                    client = buildHttpClient;
                }
            }
        }
        return client;
    }

    public final HostRegistry getHostStore(Context context) {
        t0.c.e(context, "context");
        final Context applicationContext = context.getApplicationContext();
        HostRegistry hostRegistry = hostStore;
        if (hostRegistry == null) {
            synchronized (this) {
                hostRegistry = hostStore;
                if (hostRegistry == null) {
                    Object obj = HostRegistry.Companion;
                    t0.c.b(applicationContext);
                    C0.a_2 storage = new C0.a_2(applicationContext);
                    HostRegistry hostRegistry2 = new HostRegistry(storage);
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
        t0.c.e(context, "context");
        final Context applicationContext = context.getApplicationContext();
        ArrayList arrayList = new ArrayList();
        for (String str : (ArrayList<String>) cmsBaseUrls) {
            t0.c.e(str, "baseUrl");
            String str2 = null;
            try {
                // A parse failure or a missing host skips that URL; lowercasing with Locale.ROOT
                // makes the result independent of the device locale.
                String host = Uri.parse(A0.e_2.b1(str).toString()).getHost();
                if (host != null) {
                    str2 = host.toLowerCase(Locale.ROOT);
                    t0.c.d(str2, "toLowerCase(...)");
                }
            } catch (Exception unused) {
            }
            if (str2 != null) {
                arrayList.add(str2);
            }
        }
        final List hosts = j0.j_2.w(arrayList);
        // With no usable host nothing is queued, not even the URL prefetch.
        if (hosts.isEmpty()) {
            return;
        }
        // The task prefetches from the original base URL list, not from the host list.
        executor.execute(new BackgroundInitTask(applicationContext, hosts, cmsBaseUrls, 0));
    }

    public final B0.B_2 buildHttpClient(Context context) {
        File file = new File(context.getCacheDir(), "cms_http_cache");
        B0.A_2 builder = new B0.A_2();
        HostRegistry hostStore2 = getHostStore(context);
        // builder.D is cleared only when the registry differs from the one already in l.
        if (!hostStore2.equals(builder.l)) {
            builder.D = null;
        }
        builder.l = hostStore2;
        // Cache files go in cms_http_cache under the app cache dir; the remaining lines set
        // durations of 8, 20 and 15 seconds and three flags on the builder.
        builder.k = new B0.h_2(file);
        builder.b = new B0.m_2(24, TimeUnit.MINUTES);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        t0.c.e(timeUnit, "unit");
        builder.y = D0.b_2.b(8L, timeUnit);
        builder.z = D0.b_2.b(20L, timeUnit);
        builder.A = D0.b_2.b(15L, timeUnit);
        builder.f = true;
        builder.h = true;
        builder.i = true;
        return new B0.B_2(builder);
    }
}
