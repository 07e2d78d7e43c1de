/*
 * Holds one channel's settings and derives from the primary host and fallback base URLs two host
 * sets, built once at construction, for allow-listing. knownHosts keeps exact raw candidates,
 * their parsed hosts and mem.-prefixed hosts. hostSuffixes keeps lowercased candidates with
 * leading prefixes removed. isHostAllowed tries exact membership first, then suffix matching only
 * when allowWww is set.
 */
package app.webview.support

import hosts.hostCandidates
import hosts.hostOf

data class ChannelConfig(
    @JvmField val apkName: String,
    @JvmField val startUrl: String,
    @JvmField val merchantId: String,
    @JvmField val primaryHost: String,
    @JvmField val rescueSupported: Boolean,
    @JvmField val fallbackBaseUrls: List<String>,
    @JvmField val reachabilityMagic: String,
    @JvmField val bridgeInNormalMode: Boolean,
    @JvmField val topBarMode: TopBarMode,
    @JvmField val logoAlign: TextAlignment,
    @JvmField val drawerAlign: DrawerAlign,
    @JvmField val navItems: List<ListItem>,
    @JvmField val bottomBarMode: BottomBarMode,
    @JvmField val bottomItems: List<ListItem>,
    @JvmField val barColor: String,
    @JvmField val textColor: String,
    @JvmField val memberOnlyBar: Boolean,
) {
    /**
     * Raw candidates are stored as given, so only lowercase ones can equal isHostAllowed's
     * lowercased input exactly.
     */
    @JvmField val knownHosts = buildSet {
        hostCandidates(primaryHost, fallbackBaseUrls).forEach { raw ->
            if (raw.isEmpty()) return@forEach
            add(raw)
            val host = hostOf(raw)
            // Skipped when hostOf yields empty or "invalid.local"; the mem. variant is skipped
            // too.
            if (host.isNotEmpty() && host != "invalid.local") add(host)
            val normalized = host.takeIf { it.isNotEmpty() && it != "invalid.local" }
            if (normalized != null) {
                // For host "example.com" this also adds "mem.example.com", which then passes even
                // without allowWww.
                add("mem.$normalized")
            }
        }
    }

    // Candidate values with their mobile./www./mem. prefixes stripped, used for subdomain matching.
    @JvmField val hostSuffixes = buildSet {
        hostCandidates(primaryHost, fallbackBaseUrls).forEach { raw ->
            if (raw.isEmpty()) return@forEach
            val host = raw.lowercase().trim()
            val base = host
                .removePrefix("mobile.")
                .removePrefix("www.")
                .removePrefix("mem.")
            if (base.isNotEmpty() && base != "invalid.local") add(base)
        }
    }

    fun fallbackPathPrefixes(): ArrayList<String> =
        fallbackBaseUrls.map { raw ->
            normalizeUrl(raw)
        }.filterTo(ArrayList()) { it.isNotEmpty() }

    fun isHostAllowed(hostValue: String, allowWww: Boolean): Boolean {
        val host = hostValue.lowercase().trim()
        if (host.isEmpty()) return false
        if (knownHosts.contains(host)) return true
        // Without allowWww, only exact knownHosts entries match.
        if (!allowWww) return false
        val base = host.lowercase().trim()
        if (base.isEmpty()) return false
        // Requires a dot boundary: suffix "example.com" matches "m.example.com" but not
        // "badexample.com".
        return hostSuffixes.any { suffix ->
            base == suffix || base.endsWith(".$suffix")
        }
    }

    companion object {
        /**
         * " /a/b// " gives "a/b/". Blank input gives "", which fallbackPathPrefixes drops.
         */
        @JvmStatic fun normalizeUrl(raw: String): String {
            val trimmed = raw.trim().trim('/')
            return if (trimmed.isEmpty()) "" else "$trimmed/"
        }
    }
}
