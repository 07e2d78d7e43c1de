package app.channel;

import android.content.SharedPreferences;
import android.util.Log;

import app.dns.bootstrap.DnsBootstrap;
import app.dns.bootstrap.DohClient;

import http.ClientBuilder;
import http.HttpClient;
import http.Resolver;
import http.Url;
import http.UrlBuilder;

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

public final class DnsResolver implements Resolver {
    public static final text.CompiledRegex IPV4_PATTERN = new text.CompiledRegex("^\\d{1,3}(\\.\\d{1,3}){3}$");
    public final DnsBootstrap cache;
    public final HttpClient client;
    public final List providers;
    public final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory(0));
    public final HashSet inFlight = new HashSet();

    public DnsResolver(DnsBootstrap dnsBootstrap) {
        this.cache = dnsBootstrap;
        ClientBuilder builder = new ClientBuilder();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        lang.KotlinChecksKt.checkNotNullParameter(timeUnit, "unit");
        builder.connectTimeoutMillis = durations.Durations.checkDuration(1500L, timeUnit);
        builder.readTimeoutMillis = durations.Durations.checkDuration(1500L, timeUnit);
        builder.callTimeoutMillis = durations.Durations.checkDuration(2500L, timeUnit);
        builder.retryOnConnectionFailure = true;
        this.client = new HttpClient(builder);
        this.providers = collections.ArrayLists.listOf(new DohProvider[]{createProvider("cloudflare", "https://1.1.1.1/dns-query", "1.1.1.1", "1.0.0.1"), createProvider("google", "https://dns.google/dns-query", "8.8.8.8", "8.8.4.4"), createProvider("alidns", "https://dns.alidns.com/dns-query", "223.5.5.5", "223.6.6.6"), createProvider("dnspod", "https://doh.pub/dns-query", "1.12.12.12", "120.53.53.53")});
    }

    public final DohProvider createProvider(String name, String endpoint, String... bootstrapHosts) {
        try {
            HttpClient baseClient = this.client;
            lang.KotlinChecksKt.checkNotNullParameter(baseClient, "client");
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.parse(null, endpoint);
            Url url = urlBuilder.build();
            ArrayList arrayList = new ArrayList(bootstrapHosts.length);
            for (String bootstrapHost : bootstrapHosts) {
                arrayList.add(InetAddress.getByName(bootstrapHost));
            }
            ClientBuilder builder = baseClient.newBuilder();
            String host = url.host;
            DnsBootstrap bootstrapDns = new DnsBootstrap(host, arrayList);
            if (!bootstrapDns.equals(builder.dns)) {
                builder.routeDatabase = null;
            }
            builder.dns = bootstrapDns;
            return new DohProvider(name, new DohClient(new HttpClient(builder), url));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final List resolveConcurrently(final String host) {
        try {
            ExecutorCompletionService executorCompletionService = new ExecutorCompletionService(this.executor);
            ArrayList futures = new ArrayList();
            final AtomicBoolean done = new AtomicBoolean(false);
            for (final DohProvider dohProvider : (List<DohProvider>) this.providers) {
                futures.add(executorCompletionService.submit(new ProviderLookupTask(done, this, dohProvider, host)));
            }
            long nanoTime = System.nanoTime();
            long nanos = TimeUnit.MILLISECONDS.toNanos(3000);
            try {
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
                        outcome = utils.AppUtilsKt.createFailure(th);
                    }
                    ProviderResult providerResult = (ProviderResult) (outcome instanceof result.Failure ? null : outcome);
                    if (providerResult != null) {
                        done.set(true);
                        DnsBootstrap.cacheAddresses(this.cache, host, providerResult.addresses);
                        Log.i("CmsApkDns", "resolved " + host + " via " + providerResult.name + " (" + providerResult.addresses.size() + " ip)");
                        return providerResult.addresses;
                    }
                }
                return null;
            } finally {
                done.set(true);
                for (Object future : futures) {
                    ((Future) future).cancel(true);
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void prefetch(String hostname) {
        lang.KotlinChecksKt.checkNotNullParameter(hostname, "hostname");
        String lowerCase = hostname.toLowerCase(Locale.ROOT);
        lang.KotlinChecksKt.checkNotNullValue(lowerCase, "toLowerCase(...)");
        synchronized (this.inFlight) {
            if (!this.inFlight.add(lowerCase)) {
                return;
            }
        }
        this.executor.execute(new dispatch.DispatchTask(this, 1, lowerCase));
    }

    @Override // http.Resolver
    public final List lookup(String hostname) {
        try {
            lang.KotlinChecksKt.checkNotNullParameter(hostname, "hostname");
            String lowerCase = hostname.toLowerCase(Locale.ROOT);
            lang.KotlinChecksKt.checkNotNullValue(lowerCase, "toLowerCase(...)");
            text.CompiledRegex ipv4Pattern = IPV4_PATTERN;
            ipv4Pattern.getClass();
            boolean matches = ((Pattern) ipv4Pattern.pattern).matcher(lowerCase).matches();
            CacheLookup cacheLookup = null;
            InetAddress literal;
            if (!matches && !text.Strings.containsChar(lowerCase, ':')) {
                literal = null;
            } else {
                Object parsed;
                try {
                    parsed = InetAddress.getByName(lowerCase);
                } catch (Throwable th) {
                    parsed = utils.AppUtilsKt.createFailure(th);
                }
                literal = (InetAddress) (parsed instanceof result.Failure ? null : parsed);
            }
            if (literal != null) {
                return collections.SingletonLists.listOf(literal);
            }
            DnsBootstrap bootstrap = this.cache;
            bootstrap.getClass();
            String key = lowerCase.toLowerCase(Locale.ROOT);
            lang.KotlinChecksKt.checkNotNullValue(key, "toLowerCase(...)");
            ConcurrentHashMap memory = (ConcurrentHashMap) bootstrap.memoryCache;
            CacheEntry entry = (CacheEntry) memory.get(key);
            if (entry == null) {
                Object stored;
                try {
                    stored = ((SharedPreferences) bootstrap.prefs).getString(key, null);
                } catch (Throwable th) {
                    stored = utils.AppUtilsKt.createFailure(th);
                }
                String serialized = (String) (stored instanceof result.Failure ? null : stored);
                // stored form: storedAt|expiresAt|address,address,...
                if (serialized != null) {
                    List parts = text.Strings.split(serialized, new String[]{"|"}, 3, 2);
                    if (parts.size() == 3) {
                        Long storedAt = text.Numbers.toLongOrNull((String) parts.get(0));
                        if (storedAt != null) {
                            Long expiresAt = text.Numbers.toLongOrNull((String) parts.get(1));
                            if (expiresAt != null) {
                                Iterable pieces = text.Strings.split((CharSequence) parts.get(2), new String[]{","}, 0, 6);
                                ArrayList addresses = new ArrayList();
                                for (String piece : (Iterable<String>) pieces) {
                                    String trimmed = text.Strings.trim(piece).toString();
                                    InetAddress address;
                                    if (trimmed.length() == 0) {
                                        address = null;
                                    } else {
                                        Object parsedAddress;
                                        try {
                                            parsedAddress = InetAddress.getByName(trimmed);
                                        } catch (Throwable th) {
                                            parsedAddress = utils.AppUtilsKt.createFailure(th);
                                        }
                                        address = (InetAddress) (parsedAddress instanceof result.Failure ? null : parsedAddress);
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
                    lang.KotlinChecksKt.checkNotNullValue(allByName, "getAllByName(hostname)");
                    fallback = collections.ArrayConversions.toList(allByName);
                } catch (NullPointerException e) {
                    UnknownHostException unknownHost = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(lowerCase));
                    unknownHost.initCause(e);
                    throw unknownHost;
                }
            } catch (Throwable th) {
                fallback = utils.AppUtilsKt.createFailure(th);
            }
            if (result.Results.exceptionOrNull(fallback) != null) {
                throw new UnknownHostException("doh_and_system_failed:".concat(lowerCase));
            }
            return (List) fallback;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
