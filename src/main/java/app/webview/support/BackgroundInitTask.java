/*
 * Runs one of two unrelated background jobs chosen by kind, and its three Object fields are cast
 * differently for each job. Kind 0 seeds the shared HostRegistry with hosts and fires prefetch
 * requests through a client derived from the shared one. The other kind hands an executor to a
 * font loader and starts it, reporting any failure to a callback.
 */
package app.webview.support;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.channel.DnsResolver;
import app.channel.HostPrefetchTask;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;

/**
 * 后台 runnable.
 * <p>kind 0: hosts 灌进 HostRegistry, 再用短 timeout client 并发 prefetch 前 3 个不重复 URL.
 * <p>其余: 在给定 executor 上加载 EmojiCompat 字体, 失败时回调并关掉 executor.
 */
public final class BackgroundInitTask implements Runnable {
    public final int kind;
    /**
     * A Context for kind 0; for the other kind a B0.m_2 whose b field holds the Context.
     */
    public final Object context;
    public final Object hosts;
    /**
     * Must be an ArrayList for kind 0, which casts it; for the other kind it is the
     * ThreadPoolExecutor.
     */
    public final Object urls;

    public BackgroundInitTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.context = obj;
        this.hosts = obj2;
        this.urls = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                Iterable iterable = (List) this.hosts;
                Intrinsics.checkNotNullParameter(iterable, "$hosts");
                List list = (List) this.urls;
                Intrinsics.checkNotNullParameter(list, "$urls");
                HttpClientProvider httpClientProvider = HttpClientProvider.INSTANCE;
                Context context = (Context) this.context;
                Intrinsics.checkNotNull(context);
                DnsResolver hostStore = httpClientProvider.getHostStore(context);
                for (String host : (Iterable<String>) iterable) {
                    hostStore.prefetch(host);
                }
                // The prefetch client is built from the builder returned by the shared client's
                // newBuilder(), with only the call timeout set to 1500 ms.
                OkHttpClient.Builder builder = httpClientProvider.getClient(context).newBuilder();
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                builder.callTimeout(1500L, timeUnit);
                OkHttpClient client = builder.build();
                for (String url : (List<String>) CollectionsKt.take(CollectionsKt.distinct((ArrayList) list), 3)) {
                    // Each URL becomes its own HostPrefetchTask on the three-thread shared
                    // executor, while this task holds one of those threads until it returns.
                    HttpClientProvider.executor.execute(new HostPrefetchTask(url, 2, client));
                }
                return;
            }
            default: {
                B0.m_2 loaderConfig = (B0.m_2) this.context;
                L0.d_2 loadCallback = (L0.d_2) this.hosts;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.urls;
                loaderConfig.getClass();
                try {
                    androidx.emoji2.text.r_2 fontConfig = L0.l_2.k((Context) loaderConfig.b);
                    if (fontConfig == null) {
                        // A missing font config is thrown inside the try, so it takes the same
                        // failure path as any other error.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.q_2 loader = (androidx.emoji2.text.q_2) fontConfig.a;
                    // f is set under the loader's d monitor before loading starts.
                    synchronized (loader.d) {
                        loader.f = threadPoolExecutor;
                    }
                    fontConfig.a.i(new androidx.emoji2.text.l_2(loadCallback, threadPoolExecutor));
                    return;
                } catch (Throwable th) {
                    // On failure the callback gets the error and the executor is shut down; on
                    // success the executor stays open for the load started above.
                    loadCallback.g0(th);
                    threadPoolExecutor.shutdown();
                    return;
                }
            }
        }
    }
}
