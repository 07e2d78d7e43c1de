/*
 * Pairs a provider's name, which appears in resolution logs, with its DNS-over-HTTPS client.
 */
package app.channel;

import okhttp3.dnsoverhttps.DnsOverHttps;

public final class DohProvider {
    public final String name;
    public final DnsOverHttps client;

    public DohProvider(String name, DnsOverHttps client) {
        this.name = name;
        this.client = client;
    }
}
