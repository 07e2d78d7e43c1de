package app.channel

import hosts.hostCandidates
import hosts.hostOf

data class ChannelConfig(
    val apkName: String,
    val baseUrl: String,
    val merchantId: String,
    val primaryHost: String,
    val rescueDohEnabled: Boolean,
    val fallbackBaseUrls: List<String>,
    val reachabilityMagic: String,
    val reachabilityProbeEnabled: Boolean,
    val uiChromeMode: UiChromeMode,
    val topBarLogoAlign: TopBarLogoAlign,
    val drawerAlign: DrawerAlign,
    val drawerNav: List<DrawerNavRefRemote>,
    val bottomBarMode: BottomBarMode,
    val bottomBarNav: List<BottomBarNavRefRemote>,
    val shellNavBarColor: String,
    val shellNavFontColor: String,
    val bottomBarOnlyAfterLogin: Boolean,
) {
    val knownHosts = buildSet {
        hostCandidates(primaryHost, fallbackBaseUrls).forEach { raw ->
            if (raw.isEmpty()) return@forEach
            add(raw)
            val host = hostOf(raw)
            // Skipped when hostOf yields empty or "invalid.local"; the mem. variant is skipped
            // too.
            if (host.isNotEmpty() && host != "invalid.local") add(host)
            val normalized = host.takeIf { it.isNotEmpty() && it != "invalid.local" }
            if (normalized != null) {
                add("mem.$normalized")
            }
        }
    }

    // Candidate values with their mobile./www./mem. prefixes stripped, used for subdomain matching.
    val hostSuffixes = buildSet {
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
            withTrailingSlash(raw)
        }.filterTo(ArrayList()) { it.isNotEmpty() }

    fun matchesHost(hostValue: String, allowWww: Boolean): Boolean {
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
        fun withTrailingSlash(raw: String): String {
            val trimmed = raw.trim().trim('/')
            return if (trimmed.isEmpty()) "" else "$trimmed/"
        }
    }
}
