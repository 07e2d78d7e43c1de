package app.channel;

import app.dns.bootstrap.DohClient;

public final class DohProvider {
    public final String name;
    public final DohClient client;

    public DohProvider(String name, DohClient client) {
        this.name = name;
        this.client = client;
    }
}
