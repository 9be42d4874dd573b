package unnamed

import kotlinx.serialization.json.Json
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder
import org.apache.hc.client5.http.impl.classic.HttpClients
import org.apache.hc.client5.http.auth.AuthScope
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider
import org.apache.hc.core5.http.HttpHost
import ProxyConfig

typealias RequestMethod = HttpMethod

/**
 * The HTTP client and JSON settings of the licence and account calls.
 */
object HttpClientFactory {

    private val json = Json { ignoreUnknownKeys = true }

    fun json(): Json = json

    /** Goes through the proxy of the settings, with its user and password; else honours the JVM's proxy properties. */
    fun newClientBuilder(): HttpClientBuilder = HttpClients.custom().useSystemProperties().apply {
        val proxy = ProxyConfig.fromSettings() ?: return@apply
        setProxy(HttpHost(proxy.host, proxy.port))
        if (proxy.username != null) setDefaultCredentialsProvider(BasicCredentialsProvider().apply {
            setCredentials(AuthScope(proxy.host, proxy.port), UsernamePasswordCredentials(proxy.username, (proxy.password ?: "").toCharArray()))
        })
    }
}
