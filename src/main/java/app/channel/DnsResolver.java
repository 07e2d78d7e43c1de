/*
 * Resolves hostnames for OkHttp by racing several DNS-over-HTTPS providers behind a two-level
 * address cache. lookup returns IP literals as they are, then checks the in-memory map and the
 * SharedPreferences copy reached through the DnsBootstrap cache, serving unexpired entries and
 * queuing a background refresh for stale ones. Otherwise resolveConcurrently submits one
 * ProviderLookupTask per provider to the shared pool and keeps the first non-empty answer within
 * three seconds, caching it. When all providers fail, an expired cached answer is used, and after
 * that the system resolver.
 */
package app.channel;

import android.content.SharedPreferences;
import android.util.Log;

import app.dns.bootstrap.DnsBootstrap;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public final class DnsResolver implements Dns {
    /**
     * Checks shape only, one to three digits in each of four parts, so a part of 300 still
     * matches; parsing in lookup decides whether the name is really a literal.
     */
    public static final Regex IPV4_PATTERN = new Regex("^\\d{1,3}(\\.\\d{1,3}){3}$");
    /**
     * Used two ways: its store map is the memory layer and its delegate is read as
     * SharedPreferences, and resolveConcurrently passes winning answers to its static
     * cacheAddresses.
     */
    public final DnsBootstrap cache;
    public final OkHttpClient client;
    public final List providers;
    /**
     * Unbounded pool of daemon "cms-doh" threads, shared by provider queries and prefetch tasks.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory(0));
    public final HashSet inFlight = new HashSet();

    public DnsResolver(DnsBootstrap dnsBootstrap) {
        this.cache = dnsBootstrap;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        Intrinsics.checkNotNullParameter(timeUnit, "unit");
        // Per-provider limits are 1.5 s to connect, 1.5 s per read and 2.5 s per call, each below
        // the 3 s deadline of the whole race.
        builder.connectTimeout(1500L, timeUnit);
        builder.readTimeout(1500L, timeUnit);
        builder.callTimeout(2500L, timeUnit);
        builder.retryOnConnectionFailure(true);
        this.client = builder.build();
        // Must follow the assignment of client, because createProvider builds every provider from
        // this.client; a provider that fails to build aborts this constructor.
        this.providers = CollectionsKt.listOf(new DohProvider[]{createProvider("cloudflare", "https://1.1.1.1/dns-query", "1.1.1.1", "1.0.0.1"), createProvider("google", "https://dns.google/dns-query", "8.8.8.8", "8.8.4.4"), createProvider("alidns", "https://dns.alidns.com/dns-query", "223.5.5.5", "223.6.6.6"), createProvider("dnspod", "https://doh.pub/dns-query", "1.12.12.12", "120.53.53.53")});
    }

    public final DohProvider createProvider(String name, String endpoint, String... bootstrapHosts) {
        try {
            OkHttpClient baseClient = this.client;
            Intrinsics.checkNotNullParameter(baseClient, "client");
            // The system property cms.doh.<name> (an endpoint URL) points this provider elsewhere,
            // e.g. at a DoH server on this machine; the endpoint's own host is then its bootstrap.
            String override = System.getProperty("cms.doh." + name);
            if (override != null && override.length() != 0) {
                endpoint = override;
                bootstrapHosts = new String[]{HttpUrl.get(override).host()};
            }
            HttpUrl url = HttpUrl.get(endpoint);
            ArrayList arrayList = new ArrayList(bootstrapHosts.length);
            for (String bootstrapHost : bootstrapHosts) {
                // IP literals parse without a network query; a hostname here, as an override can
                // supply, goes through the system resolver.
                arrayList.add(InetAddress.getByName(bootstrapHost));
            }
            OkHttpClient.Builder builder = baseClient.newBuilder();
            String host = url.host();
            // Only this provider's client gets the DnsBootstrap, built from the endpoint host and
            // these addresses, as its Dns; the shared base client keeps its own.
            DnsBootstrap bootstrapDns = new DnsBootstrap(host, arrayList);
            builder.dns(bootstrapDns);
            // DnsOverHttps.Builder's defaults: IPv6 too, GET, public hosts only.
            return new DohProvider(name, new DnsOverHttps(builder.build(), url, true, false, false, true));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Returns the first non-empty address list from any provider within 3000 ms, taking results in
     * completion order rather than list order, or null when every provider fails or returns
     * nothing, or when the deadline passes.
     */
    public final List resolveConcurrently(final String host) {
        try {
            ExecutorCompletionService executorCompletionService = new ExecutorCompletionService(this.executor);
            ArrayList futures = new ArrayList();
            // Shared with every task and set on each exit, so tasks that start after that return
            // null without querying.
            final AtomicBoolean done = new AtomicBoolean(false);
            for (final DohProvider dohProvider : (List<DohProvider>) this.providers) {
                futures.add(executorCompletionService.submit(new ProviderLookupTask(done, this, dohProvider, host)));
            }
            long nanoTime = System.nanoTime();
            long nanos = TimeUnit.MILLISECONDS.toNanos(3000);
            try {
                // One deadline covers the whole loop: if the first task completes empty at 1200
                // ms, the next poll waits at most 1800 ms.
                long deadline = nanos + nanoTime;
                int size = futures.size();
                for (int i = 0; i < size; i++) {
                    long remaining = deadline - System.nanoTime();
                    if (remaining <= 0) {
                        return null;
                    }
                    Future future = executorCompletionService.poll(remaining, TimeUnit.NANOSECONDS);
                    if (future == null) {
                        return null;
                    }
                    Object outcome;
                    try {
                        outcome = (ProviderResult) future.get();
                    } catch (Throwable th) {
                        outcome = ResultKt.createFailure(th);
                    }
                    // A task that threw, or returned null, counts as no answer, and the loop waits
                    // for the next completion.
                    ProviderResult providerResult = (ProviderResult) (outcome instanceof Result.Failure ? null : outcome);
                    if (providerResult != null) {
                        done.set(true);
                        DnsBootstrap.cacheAddresses(this.cache, host, providerResult.addresses);
                        Log.i("CmsApkDns", "resolved " + host + " via " + providerResult.name + " (" + providerResult.addresses.size() + " ip)");
                        return providerResult.addresses;
                    }
                }
                return null;
            } finally {
                // cancel(true) interrupts tasks still running and keeps queued ones from starting;
                // futures that already finished are unaffected.
                done.set(true);
                for (Object future : futures) {
                    ((Future) future).cancel(true);
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Queues at most one refresh per lowercased name while that name stays in inFlight; the
     * check-and-add runs under the set's lock and the submission outside it.
     */
    public final void prefetch(String hostname) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        String lowerCase = hostname.toLowerCase(Locale.ROOT);
        synchronized (this.inFlight) {
            if (!this.inFlight.add(lowerCase)) {
                return;
            }
        }
        this.executor.execute(new HostPrefetchTask(this, 1, lowerCase));
    }

    /**
     * Checked exceptions such as UnknownHostException escape through sneakyThrow although this
     * override declares none.
     */
    @Override // okhttp3.Dns
    public final List lookup(String hostname) {
        try {
            Intrinsics.checkNotNullParameter(hostname, "hostname");
            String lowerCase = hostname.toLowerCase(Locale.ROOT);
            Regex ipv4Pattern = IPV4_PATTERN;
            ipv4Pattern.getClass();
            boolean matches = ipv4Pattern.matches(lowerCase);
            CacheLookup cacheLookup = null;
            InetAddress literal;
            // IPv4-shaped names and names containing a colon, as IPv6 text does, are tried as
            // literals; one that fails to parse goes on like any other name.
            if (!matches && !StringsKt.contains((CharSequence) lowerCase, ':', false)) {
                literal = null;
            } else {
                Object parsed;
                try {
                    parsed = InetAddress.getByName(lowerCase);
                } catch (Throwable th) {
                    parsed = ResultKt.createFailure(th);
                }
                literal = (InetAddress) (parsed instanceof Result.Failure ? null : parsed);
            }
            if (literal != null) {
                return CollectionsKt.listOf(literal);
            }
            DnsBootstrap bootstrap = this.cache;
            bootstrap.getClass();
            String key = lowerCase.toLowerCase(Locale.ROOT);
            ConcurrentHashMap memory = (ConcurrentHashMap) bootstrap.store;
            CacheEntry entry = (CacheEntry) memory.get(key);
            // On a memory miss the persisted string is parsed and, if it is usable, put into the
            // map so later lookups skip the preferences read.
            if (entry == null) {
                Object stored;
                try {
                    stored = ((SharedPreferences) bootstrap.delegate).getString(key, null);
                } catch (Throwable th) {
                    stored = ResultKt.createFailure(th);
                }
                String serialized = (String) (stored instanceof Result.Failure ? null : stored);
                // stored form: storedAt|expiresAt|address,address,...
                if (serialized != null) {
                    // Limit 3 leaves any further pipes inside the address part; fewer than three
                    // parts, or a non-numeric time, leaves entry null.
                    List parts = StringsKt.split(serialized, new String[]{"|"}, false, 3);
                    if (parts.size() == 3) {
                        Long storedAt = StringsKt.toLongOrNull((String) parts.get(0));
                        if (storedAt != null) {
                            Long expiresAt = StringsKt.toLongOrNull((String) parts.get(1));
                            if (expiresAt != null) {
                                // Pieces are trimmed, and blank or unparsable ones are dropped;
                                // for example 1000|5000 followed by two IP literals joined by ",,"
                                // gives storedAt 1000, expiresAt 5000 and two addresses, while a
                                // list with no usable address makes no entry.
                                Iterable pieces = StringsKt.split((CharSequence) parts.get(2), new String[]{","}, false, 0);
                                ArrayList addresses = new ArrayList();
                                for (String piece : (Iterable<String>) pieces) {
                                    String trimmed = StringsKt.trim((CharSequence) piece).toString();
                                    InetAddress address;
                                    if (trimmed.length() == 0) {
                                        address = null;
                                    } else {
                                        Object parsedAddress;
                                        try {
                                            parsedAddress = InetAddress.getByName(trimmed);
                                        } catch (Throwable th) {
                                            parsedAddress = ResultKt.createFailure(th);
                                        }
                                        address = (InetAddress) (parsedAddress instanceof Result.Failure ? null : parsedAddress);
                                    }
                                    if (address != null) {
                                        addresses.add(address);
                                    }
                                }
                                if (!addresses.isEmpty()) {
                                    entry = new CacheEntry(addresses, storedAt.longValue(), expiresAt.longValue());
                                }
                            }
                        }
                    }
                }
                if (entry != null) {
                    memory.put(key, entry);
                }
            }
            if (entry != null) {
                long currentTimeMillis = System.currentTimeMillis();
                // Expiry and staleness are independent. Example: storedAt 0, expiresAt 86400000
                // and now 25200000 (seven hours) give expired false and stale true, so the cached
                // list is returned and a refresh is queued.
                boolean expired = currentTimeMillis > entry.expiresAt;
                // entries older than six hours get refreshed in the background
                boolean stale = currentTimeMillis - entry.storedAt > 21600000L;
                cacheLookup = new CacheLookup((ArrayList) entry.addresses, expired, stale);
            }
            if (cacheLookup != null && !cacheLookup.expired) {
                if (cacheLookup.stale) {
                    prefetch(lowerCase);
                }
                return cacheLookup.addresses;
            }
            List resolved = resolveConcurrently(lowerCase);
            if (resolved != null) {
                return resolved;
            }
            // An expired entry is still preferred over the system resolver once the provider race
            // has failed or timed out.
            if (cacheLookup != null) {
                List cachedAddresses = cacheLookup.addresses;
                if (cachedAddresses != null) {
                    Log.w("CmsApkDns", "all DoH providers failed for " + lowerCase + " \u2014 using stale cache");
                    return cachedAddresses;
                }
            }
            Object fallback;
            try {
                try {
                    InetAddress[] allByName = InetAddress.getAllByName(lowerCase);
                    fallback = ArraysKt.toList(allByName);
                } catch (NullPointerException e) {
                    UnknownHostException unknownHost = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(lowerCase));
                    unknownHost.initCause(e);
                    throw unknownHost;
                }
            } catch (Throwable th) {
                // Any failure of the system lookup, including the converted NullPointerException,
                // ends in one UnknownHostException naming the host.
                fallback = ResultKt.createFailure(th);
            }
            if (fallback instanceof Result.Failure) {
                throw new UnknownHostException("doh_and_system_failed:".concat(lowerCase));
            }
            return (List) fallback;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Throws any Throwable unwrapped: T is inferred as RuntimeException at each call site, so no
     * throws clause is needed, and the unchecked cast leaves the original object in place. The
     * return type lets callers write throw sneakyThrow(th).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
