package unnamed

import kotlinx.serialization.json.Json
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder
import org.apache.hc.client5.http.impl.classic.HttpClients

typealias RequestMethod = HttpMethod

/**
 * The HTTP client and JSON settings of the licence and account calls.
 */
object HttpClientFactory {

    private val json = Json { ignoreUnknownKeys = true }

    fun json(): Json = json

    /** Honours the proxy settings of the JVM (NetworkSettings sets them). */
    fun newClientBuilder(): HttpClientBuilder = HttpClients.custom().useSystemProperties()
}
