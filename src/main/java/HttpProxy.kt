/**
 * Holds a proxy's host and port, with username and password left null unless given.
 */
data class HttpProxy(
    val host: String,
    val port: Int,
    val username: String? = null,
    val password: String? = null,
) : ProxyConfig
