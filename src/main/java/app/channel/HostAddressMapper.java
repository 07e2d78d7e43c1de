package app.channel;

import java.net.InetAddress;

public final class HostAddressMapper extends lang.FunctionBase implements functions.UnaryCallback {
    public static final HostAddressMapper INSTANCE = new HostAddressMapper(1);

    @Override // functions.UnaryCallback
    public final Object invoke(Object obj) {
        InetAddress inetAddress = (InetAddress) obj;
        lang.KotlinChecksKt.checkNotNullParameter(inetAddress, "it");
        String hostAddress = inetAddress.getHostAddress();
        return hostAddress == null ? "" : hostAddress;
    }

    public HostAddressMapper(int arity) {
        super(arity);
    }
}
