package app.channel;

import java.util.List;

public final class ProviderResult {
    public final String name;
    public final List addresses;

    public ProviderResult(String name, List addresses) {
        lang.KotlinChecksKt.checkNotNullParameter(name, "name");
        this.name = name;
        this.addresses = addresses;
    }
}
