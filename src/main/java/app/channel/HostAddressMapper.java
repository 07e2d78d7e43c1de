/*
 * Kotlin function object that maps an InetAddress to its textual IP address, giving an empty
 * string when getHostAddress returns null; INSTANCE is one shared instance of arity one.
 */
package app.channel;

import java.net.InetAddress;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HostAddressMapper extends Lambda implements Function1 {
    public static final HostAddressMapper INSTANCE = new HostAddressMapper(1);

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        InetAddress inetAddress = (InetAddress) obj;
        Intrinsics.checkNotNullParameter(inetAddress, "it");
        String hostAddress = inetAddress.getHostAddress();
        return hostAddress == null ? "" : hostAddress;
    }

    public HostAddressMapper(int arity) {
        super(arity);
    }
}
