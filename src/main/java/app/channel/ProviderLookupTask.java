/*
 * Queries one DNS-over-HTTPS provider for a host as a Callable submitted by
 * DnsResolver.resolveConcurrently, returning a ProviderResult with the addresses or null. Every
 * outcome other than a non-empty list becomes null, so the completion loop never sees an exception
 * from the lookup itself.
 */
package app.channel;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ProviderLookupTask implements Callable {
    public final AtomicBoolean done;
    public final DnsResolver owner;
    public final DohProvider provider;
    public final String host;

    public ProviderLookupTask(AtomicBoolean done, DnsResolver owner, DohProvider provider, String host) {
        this.done = done;
        this.owner = owner;
        this.provider = provider;
        this.host = host;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        AtomicBoolean atomicBoolean = this.done;
        Intrinsics.checkNotNullParameter(atomicBoolean, "$done");
        Intrinsics.checkNotNullParameter(this.owner, "this$0");
        DohProvider dohProvider = this.provider;
        Intrinsics.checkNotNullParameter(dohProvider, "$p");
        String hostName = this.host;
        Intrinsics.checkNotNullParameter(hostName, "$host");
        // The race already has a winner or has ended, so the network query is skipped.
        if (atomicBoolean.get()) {
            return null;
        }
        Object outcome;
        try {
            outcome = dohProvider.client.lookup(hostName);
        } catch (Throwable th) {
            outcome = ResultKt.createFailure(th);
        }
        // A thrown lookup error and an empty answer both count as no answer.
        List addresses = !(outcome instanceof Result.Failure) ? (List) outcome : null;
        if (addresses == null) {
            addresses = CollectionsKt.emptyList();
        }
        if (!addresses.isEmpty()) {
            return new ProviderResult(dohProvider.name, addresses);
        }
        return null;
    }
}
