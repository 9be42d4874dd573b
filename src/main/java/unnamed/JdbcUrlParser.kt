/*
 * Cuts a connection URL down to its host part through one pipeline: drop the scheme, drop any user
 * info before the last '@', then cut at the first '?', ';' or '/'. getHostname then also strips a
 * numeric port, while getHostWithPort keeps it. normalizeHosts splits a comma-separated host list
 * and runs getHostWithPort on each entry.
 */
package unnamed

/**
 * Extracts host parts from connection URLs.
 */
object JdbcUrlParser {

    /**
     * Checked in order; only the first matching prefix is removed.
     */
    private val urlPrefixes = listOf(
        "mongodb+srv://",
        "mongodb://",
        "jdbc:cassandra://",
        "jdbc:c*://",
        "jdbc:snowflake://",
    )

    /**
     * Returns the host from [url], without a numeric port.
     */
    fun getHost(url: String): String = getHostname(url)

    fun getHostname(url: String): String {
        var u = url.trim()

        u = stripScheme(u)

        val atIndex = u.lastIndexOf('@')
        if (atIndex >= 0) {
            u = u.substring(atIndex + 1)
        }

        u = u.substringBefore('?').substringBefore(';').substringBefore('/').trim()
        return stripPort(u.trimEnd('/'))
    }

    fun normalizeHosts(url: String): String =
        stripScheme(url.trim())
            .substringBefore('?')
            .substringBefore(';')
            .substringBefore('/')
            .trim()
            .trimEnd('/')
            .split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString(",") { parseHost(it) }

    fun getHostWithPort(url: String): String {
        var u = url.trim()

        u = stripScheme(u)

        val atIndex = u.lastIndexOf('@')
        if (atIndex >= 0) {
            u = u.substring(atIndex + 1)
        }

        u = u.substringBefore('?').substringBefore(';').substringBefore('/').trim()
        return u.trimEnd('/')
    }

    // Drops a known URL prefix, a jdbc scheme up to "://" and an http(s) scheme.
    private fun stripScheme(url: String): String {
        var u = url
        for (prefix in urlPrefixes) {
            if (u.startsWith(prefix, ignoreCase = true)) {
                u = u.substring(prefix.length)
                break
            }
        }
        if (u.startsWith("jdbc:", ignoreCase = true)) {
            // A jdbc URL without "://" keeps its full text here.
            val schemeEnd = u.indexOf("://")
            if (schemeEnd >= 0) {
                u = u.substring(schemeEnd + 3)
            }
        }
        return when {
            u.startsWith("https://", ignoreCase = true) -> u.substring(8)
            u.startsWith("http://", ignoreCase = true) -> u.substring(7)
            else -> u
        }
    }

    private fun parseHost(authority: String): String = getHostWithPort(authority)

    // Removes a trailing numeric port; bracketed IPv6 hosts keep their brackets.
    private fun stripPort(authority: String): String {
        if (authority.startsWith("[")) {
            val closing = authority.indexOf(']')
            // Example: "[::1]:5432" returns "[::1]"; a bare "[::1]" fails this range check and is
            // returned unchanged.
            if (closing in 1..<(authority.lastIndex)) {
                val rest = authority.substring(closing + 1)
                if (rest.startsWith(":") && rest.length > 1 && rest.substring(1).all { it.isDigit() }) {
                    return authority.substring(0, closing + 1)
                }
            }
            return authority
        }

        val colon = authority.lastIndexOf(':')
        // A colon at index 0 is left alone, and "host:" keeps its colon because the port text is
        // empty.
        if (colon > 0) {
            val port = authority.substring(colon + 1)
            if (port.isNotEmpty() && port.all { it.isDigit() }) {
                return authority.substring(0, colon)
            }
        }
        return authority
    }
}
