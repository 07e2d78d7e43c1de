/*
 * Static constants that list the same two domains twice: once as dot-prefixed suffixes in a list,
 * once as bare names in a set.
 */
package app.webview.support;

import java.util.List;
import java.util.Set;

public abstract class CloudflareDomains {
    public static final List cloudflareSuffixes = j0.l_2.t(new String[]{".cloudflare.com", ".cloudflare.net"});
    public static final Set cloudflareDomains = j0.k_2.p(new String[]{"cloudflare.com", "cloudflare.net"});
}
