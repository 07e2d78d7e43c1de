/*
 * A provider's name with the address list it returned; ProviderLookupTask creates one only for a
 * non-empty list.
 */
package app.channel;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProviderResult {
    public final String name;
    public final List addresses;

    public ProviderResult(String name, List addresses) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.addresses = addresses;
    }
}
