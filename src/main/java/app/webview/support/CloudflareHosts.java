/*
 * Static constants that list the same two domains twice: once as dot-prefixed suffixes in a list,
 * once as bare names in a set.
 */
package app.webview.support;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class CloudflareHosts {
    public static final List cloudflareSuffixes = CollectionsKt.listOf(new String[]{".cloudflare.com", ".cloudflare.net"});
    public static final Set cloudflareDomains = SetsKt.setOf(new String[]{"cloudflare.com", "cloudflare.net"});
}
