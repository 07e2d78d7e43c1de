/*
 * Host helpers for ChannelConfig: the channel's candidate hosts (its primary host, then the host of
 * each fallback URL) and the lower-cased host of a URL or a bare host name.
 */
package hosts

/**
 * The primary host first, then each fallback URL's host, in the config's order. Blank values stay
 * in the list as "", which knownHosts and hostSuffixes skip.
 */
fun hostCandidates(primaryHost: String, fallbackBaseUrls: List<String>): List<String> =
    listOf(primaryHost.trim()) + fallbackBaseUrls.map { hostOf(it) }

/**
 * "https://User@WWW.Example.com:8443/a?b" and "WWW.Example.com/a" both give "www.example.com".
 * The scheme, user info, port, path, query and fragment are dropped; blank input gives "".
 */
fun hostOf(raw: String): String {
    val value = raw.trim()
    val afterScheme = value.substringAfter("://", value)
    val authority = afterScheme.substringBefore('/').substringBefore('?').substringBefore('#')
    val hostPort = authority.substringAfterLast('@')
    // A bracketed IPv6 literal keeps its brackets; any other host ends at the port colon.
    val host = if (hostPort.startsWith("[")) hostPort.substringBefore(']') + "]" else hostPort.substringBefore(':')
    return host.trim().trimEnd('.').lowercase()
}
