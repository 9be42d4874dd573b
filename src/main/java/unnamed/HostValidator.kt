/*
 * Checks host text typed into a connection form and returns a message for the user, or null when
 * the text is accepted. validateHostInput picks its wording by HostKind and splits comma lists for
 * the SQL Server and multi-host kinds. It then checks each entry and stops at the first failure.
 * Multi-host entries go through validateHostEntry, which strips an optional port and reuses
 * validateSingleHost for the host part. Each check runs in a fixed order, so the first rule an
 * entry breaks decides the message.
 */
package unnamed

object HostValidator {

    /**
     * A null, empty or blank value gets a prompt that fits the kind instead of an error about the
     * format.
     */
    fun validateHostInput(value: String?, kind: HostKind): String? {
        if (value.isNullOrBlank()) {
            return when (kind) {
                HostKind.SQL_SERVER -> "Enter the SQL Server host (DNS name or IP address). For named instances, use the Instance field."
                HostKind.MULTI_HOST -> "Enter hosts as host[:port] entries separated by commas (for example host1:27017,host2:27017)."
                HostKind.SINGLE_HOST -> "Enter the database host (DNS name or IP address)."
            }
        }

        val hosts = when (kind) {
            // SQL_SERVER and MULTI_HOST input is split on commas, trimmed, and cleared of empty
            // pieces, so " h1 , ,h2" becomes ["h1", "h2"]. SINGLE_HOST input is kept whole and
            // untrimmed, so surrounding spaces fail the whitespace check later.
            HostKind.SQL_SERVER, HostKind.MULTI_HOST -> value.split(',')
                .map(String::trim)
                .filter { it.isNotEmpty() }
            HostKind.SINGLE_HOST -> listOf(value)
        }

        // This is reached only when the input consists of commas and spaces, such as ", ,".
        // SQL_SERVER then gets the generic host message.
        if (hosts.isEmpty()) {
            return when (kind) {
                HostKind.MULTI_HOST -> "Enter hosts as host[:port] entries separated by commas (for example host1:27017,host2:27017)."
                else -> "Enter the database host (DNS name or IP address)."
            }
        }

        // SQL_SERVER entries go through validateSingleHost, which splits off no port, so "db:1433"
        // fails the DNS name check.
        for (host in hosts) {
            val error = when (kind) {
                HostKind.MULTI_HOST -> validateHostEntry(host)
                else -> validateSingleHost(host, kind)
            }
            if (error != null) {
                return error
            }
        }

        return null
    }

    private fun validateHostEntry(host: String): String? {
        if (host.contains("://")) {
            return "Host entries must not include a URL scheme (mongodb://, jdbc:..., http://, or https://).\nEnter only host[:port] values separated by commas (for example host1:27017,host2:27017)."
        }
        if (host.startsWith("jdbc:", ignoreCase = true) || host.startsWith("mongodb", ignoreCase = true)) {
            return "Paste only host[:port] values into the Host field, not the full connection URL."
        }
        if (host.contains('/')) {
            return "Host entries must not include a path.\nEnter only host[:port] values separated by commas (for example host1:27017,host2:27017)."
        }
        if (host.contains('\\')) {
            return "The host entry contains an invalid character '\\'."
        }
        if (host.contains(';')) {
            return "Host entries must not contain ';'. Connection options belong in the URL parameters."
        }
        if (host.contains('@')) {
            return "Host entries must not contain '@'. Enter only host[:port] values."
        }
        if (host.any { it.isWhitespace() }) {
            return "Host entries must not contain spaces."
        }

        // The host part reaching this split is already free of '/', '\', ';', '@' and whitespace.
        val (hostPart, portPart) = splitHostPort(host)
        validateSingleHost(hostPart, HostKind.SINGLE_HOST)?.let { return it }
        // "h:0" and "h:70000" fail here. Digit strings too long for Int come back as Int.MAX_VALUE
        // and also fail. "h:" and "h:abc" yield no port, so the whole entry, colon included, has
        // already failed the host check.
        if (portPart != null && portPart !in 1..65535) {
            return "The port in '$host' must be between 1 and 65535."
        }
        return null
    }

    /**
     * The kind only changes the message for a backslash, such as SERVER\INSTANCE for SQL Server.
     */
    private fun validateSingleHost(host: String, kind: HostKind): String? {
        if (host.contains("://")) {
            return "The host must not include a URL scheme (http://, https://, or jdbc:...).\nEnter only the DNS name or IP address (for example myserver.example.com)."
        }
        if (host.startsWith("jdbc:", ignoreCase = true)) {
            return "Paste only the hostname into the Host field, not the full JDBC URL."
        }
        if (host.contains('/')) {
            return "The host must not include a path.\nEnter only the DNS name or IP address (for example myserver.example.com)."
        }
        if (host.contains('\\')) {
            return when (kind) {
                HostKind.SQL_SERVER -> "Enter the server name in the Host field and the instance name (for example SQLEXPRESS) in the Instance field.\nDo not use SERVER\\INSTANCE in the Host field."
                else -> "The host contains an invalid character '\\'."
            }
        }
        if (host.contains(';')) {
            return "The host must not contain ';'. JDBC parameters belong in the connection properties."
        }
        if (host.contains('@')) {
            return "The host must not contain '@'. Enter only the DNS name or IP address."
        }
        if (host.any { it.isWhitespace() }) {
            return "The host must not contain spaces."
        }

        // Bracketed hosts are judged only by the IPv6 character check and skip the DNS name check.
        // An unbracketed "2001:db8::1" fails the DNS name pattern.
        if (host.startsWith("[")) {
            return validateIpv6Address(host)
        }
        if (!isValidHostName(host)) {
            return "The host '$host' is not a valid DNS name or IP address."
        }
        return null
    }

    /**
     * Splits a host entry into the host and its optional port, for plain and bracketed hosts.
     */
    private fun splitHostPort(host: String): Pair<String, Int?> {
        // A port is split off only when ']' is directly followed by ':' and digits. So
        // "[::1]:27017" gives ("[::1]", 27017), while "[::1]" and "[::1]x" are returned whole with
        // no port.
        if (host.startsWith("[")) {
            val end = host.indexOf(']')
            if (end <= 0 || end >= host.length - 1 || host[end + 1] != ':') {
                return host to null
            }
            val address = host.substring(0, end + 1)
            val portText = host.substring(end + 2)
            if (portText.isEmpty() || portText.any { !it.isDigit() }) {
                return host to null
            }
            // Overflow maps to Int.MAX_VALUE rather than null, so an oversized port is reported as
            // out of range instead of being kept in the host.
            return address to (portText.toIntOrNull() ?: Int.MAX_VALUE)
        }

        // The last colon is used, so "a:1:2" gives ("a:1", 2), and that host part then fails the
        // DNS name check. An index of 0 or less means there is no colon or only a leading one, as
        // in ":27017", and the text is kept whole.
        val lastColon = host.lastIndexOf(':')
        if (lastColon <= 0) {
            return host to null
        }
        val portText = host.substring(lastColon + 1)
        if (portText.isEmpty() || portText.any { !it.isDigit() }) {
            return host to null
        }
        return host.substring(0, lastColon) to (portText.toIntOrNull() ?: Int.MAX_VALUE)
    }

    private fun validateIpv6Address(host: String): String? {
        // The length check rejects "[]", whose inner text would be empty.
        if (!host.endsWith("]") || host.length < 3) {
            return "IPv6 addresses must be enclosed in square brackets (for example [2001:db8::1])."
        }
        val inner = host.substring(1, host.length - 1)
        if (inner.isBlank() || inner.contains('[') || inner.contains(']')) {
            return "IPv6 addresses must be enclosed in square brackets (for example [2001:db8::1])."
        }
        // Only the characters are checked: hex digits, ':' and '.'. That covers forms like
        // 2001:db8::1 and ::ffff:192.0.2.1.
        val validAddress = inner.all { char ->
            char.isDigit() || char in 'a'..'f' || char in 'A'..'F' || char == ':' || char == '.'
        }
        if (!validAddress) {
            return "The host '$host' is not a valid IPv6 address."
        }
        return null
    }

    private fun isValidHostName(host: String): Boolean {
        if (host.equals("localhost", ignoreCase = true)) {
            return true
        }
        if (isIpv4Address(host)) {
            return true
        }
        return HOSTNAME_PATTERN.matches(host)
    }

    private fun isIpv4Address(host: String): Boolean {
        val parts = host.split('.')
        if (parts.size != 4) {
            return false
        }
        // Exactly four dot-separated parts, each 1 to 3 digits with a value of 0 to 255. The
        // length limit keeps toInt within range, and "0001.1.1.1" is rejected.
        return parts.all { part ->
            part.isNotEmpty() &&
                part.length <= 3 &&
                part.all { it.isDigit() } &&
                part.toInt() in 0..255
        }
    }

    /**
     * Case-insensitive labels of letters and digits, with hyphens allowed only inside a label,
     * joined by single dots. "my-db.example.com" matches, while "-db", "db-", "db..x" and "db." do
     * not.
     */
    private val HOSTNAME_PATTERN = Regex("(?i)^[a-z0-9]([a-z0-9\\-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9\\-]*[a-z0-9])?)*$")
}
