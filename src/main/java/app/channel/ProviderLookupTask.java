package app.channel;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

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
        lang.KotlinChecksKt.checkNotNullParameter(atomicBoolean, "$done");
        lang.KotlinChecksKt.checkNotNullParameter(this.owner, "this$0");
        DohProvider dohProvider = this.provider;
        lang.KotlinChecksKt.checkNotNullParameter(dohProvider, "$p");
        String hostName = this.host;
        lang.KotlinChecksKt.checkNotNullParameter(hostName, "$host");
        if (atomicBoolean.get()) {
            return null;
        }
        Object outcome;
        try {
            outcome = dohProvider.client.lookup(hostName);
        } catch (Throwable th) {
            outcome = utils.AppUtilsKt.createFailure(th);
        }
        List addresses = result.Results.exceptionOrNull(outcome) == null ? (List) outcome : null;
        if (addresses == null) {
            addresses = collections.EmptyListHolder.INSTANCE;
        }
        if (!addresses.isEmpty()) {
            return new ProviderResult(dohProvider.name, addresses);
        }
        return null;
    }
}
