/*
 * Builds one shared Ktor HTTP client and one shared Json setup, then hands both to every provider
 * instance it exposes, so all providers share one connection pool, proxy, timeout and
 * serialization setup. Kotlin initializes the object on first access and runs property
 * initializers in textual order, so json and httpClient must stay above the providers that take
 * them.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.engine.ProxyBuilder
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.Url
import ProxyConfig
import io.ktor.client.engine.cio.EndpointConfig
import io.ktor.client.engine.cio.endpoint
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.sse.SSE
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

object AiClientRegistry {

    private val json = Json {
        prettyPrint = false
        isLenient = true
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
        classDiscriminator = "@type"
    }

    private val httpClient =
        HttpClient(CIO) {
            engine {
                endpoint { configureEndpoint() }
                // A proxy is set only when settings yield one, and it is always addressed with the
                // http scheme, host and port.
                ProxyConfig.fromSettings()?.let { proxy = ProxyBuilder.http(Url("http://${it.host}:${it.port}")) }
            }
            // Proxy-Authorization is added to every request only when a username exists; a missing
            // password encodes as empty, so user "u" sends Base64 of "u:".
            ProxyConfig.fromSettings()?.username?.let { user ->
                val credentials = java.util.Base64.getEncoder().encodeToString("$user:${ProxyConfig.fromSettings()?.password ?: ""}".toByteArray())
                defaultRequest { header(HttpHeaders.ProxyAuthorization, "Basic $credentials") }
            }
            // Limits are 120 s for a whole request, 15 s to connect, and 60 s of socket
            // inactivity.
            install(HttpTimeout) {
                requestTimeoutMillis = 120_000
                connectTimeoutMillis = 15_000
                socketTimeoutMillis = 60_000
            }
            install(ContentNegotiation) { json(json) }
            install(SSE)
        }

    private val clientWrapper = ProviderConfig(httpClient)

    val azureProvider: AzureOpenAiProvider = AzureOpenAiProvider(clientWrapper, json)
    val temperatureProvider: OpenAiProvider = OpenAiProvider(settings = clientWrapper, httpClient = httpClient, json = json)
    val customEndpointProvider: AnthropicProvider = AnthropicProvider(settings = clientWrapper, httpClient = httpClient, json = json)
    val keyModelProvider: DeepSeekProvider = DeepSeekProvider(config = clientWrapper, client = httpClient, json = json)
    val secondKeyModelProvider: GeminiProvider = GeminiProvider(settings = clientWrapper, httpClient = httpClient, json = json)
    val grokProvider: GrokProvider = GrokProvider("", clientWrapper, httpClient, json)
    val mistralProvider: MistralProvider = MistralProvider("", clientWrapper, httpClient, json)
    val localProvider: OllamaProvider = OllamaProvider(clientWrapper, httpClient, json)
    val modelApiKeyProvider: VeniceProvider = VeniceProvider(settings = clientWrapper, httpClient = httpClient, json = json)
    /**
     * The server URL is read once, when the registry is initialized.
     */
    val defaultProvider: SubscriptionAiProvider = SubscriptionAiProvider(ServerSettings.instance.serverUrl(), clientWrapper, httpClient, json)
    val settingsProvider: SettingsStore = SettingsStore(AppPaths.instance.dataDir())

    /**
     * These engine-level endpoint limits apply alongside the HttpTimeout plugin: three connect
     * attempts, and 5 s keep-alive for idle connections.
     */
    private fun EndpointConfig.configureEndpoint() {
        connectTimeout = 15_000
        socketTimeout = 60_000
        keepAliveTime = 5_000
        connectAttempts = 3
    }
}
