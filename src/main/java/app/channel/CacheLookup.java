/*
 * A cache entry checked against the clock: its addresses, whether its expiry has passed, and
 * whether it is old enough to refresh.
 */
package app.channel;

import java.util.ArrayList;
import java.util.List;

public final class CacheLookup {
    public final List addresses;
    public final boolean expired;
    public final boolean stale;

    public CacheLookup(ArrayList addresses, boolean expired, boolean stale) {
        this.addresses = addresses;
        this.expired = expired;
        this.stale = stale;
    }
}
