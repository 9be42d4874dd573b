package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * The providers' HTTP transport: SSE `data:` payloads through [stream], NDJSON lines through [sendRequest].
 */
class ProviderConfig(val httpClient: HttpClient) {
    fun stream(getRequestBuilder: HttpRequestBuilder.() -> Unit): Flow<String> =
        channelFlow { SseConnectCoroutine(this@ProviderConfig, getRequestBuilder).runIn(this) }

    fun sendRequest(requestBlock: HttpRequestBuilder.() -> Unit): Flow<String> =
        channelFlow { NdjsonProducer(this@ProviderConfig, requestBlock).invokeProducer(this) }
}

typealias AiHttpClient = ProviderConfig
typealias StreamTransport = ProviderConfig
typealias ProviderSettings = ProviderConfig
