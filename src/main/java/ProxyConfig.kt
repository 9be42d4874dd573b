import com.alravia.dbschema.config.system.Configuration

/** The proxy the program's HTTP clients (licence, account, AI providers) go through, as the settings give it. */
sealed interface ProxyConfig {
    companion object {
        /** The HTTP or HTTPS proxy of the settings (proxy type 1 or 2, with host and port), else null. */
        @JvmStatic
        fun fromSettings(): HttpProxy? {
            val host = Configuration.proxyHost.value()
            val port = Configuration.proxyPort.getIntValue()
            if (Configuration.proxyType.getIntValue() !in 1..2 || host == null || port <= 0) return null
            return HttpProxy(host, port, Configuration.proxyUser.value(), Configuration.proxyPassword.value())
        }
    }
}
