/*
 * Holds one host's cached resolution: its addresses and the millisecond times when it was stored
 * and after which it expires.
 */
package app.channel;

import java.util.ArrayList;
import java.util.List;

public final class CacheEntry {
    public final List addresses;
    public final long expiresAt;
    public final long storedAt;

    public CacheEntry(ArrayList addresses, long storedAt, long expiresAt) {
        this.addresses = addresses;
        this.storedAt = storedAt;
        this.expiresAt = expiresAt;
    }
}
