/*
 * Runs one streaming chat request and reports its outcome as events on a producer channel. Lines
 * from the stream pass through a done-marker filter, then chunk parsing, then response mapping,
 * and only the first response is kept. An ordinary exception becomes an error event, and a
 * completion event then follows, carrying null if no response arrived.
 */
package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.firstOrNull

/**
 * 使用 [client] 流式请求 [chatRequest]，并将错误与最终结果发送至协程作用域的通道。
 */
internal class StreamCompletionProducer(
    private val client: GrokProvider,
    private val config: AiProviderConfig,
    private val chatRequest: AiConversation,
) {
    suspend fun collectInScope(scope: ProducerScope<AiEvent>) {
        var response: ChatResponse? = null
        try {
            // firstOrNull stops collecting once one response is produced.
            response = ResultMappingFlow(
                ChunkParsingFlow(
                    DoneFilteredFlow(client.settings.stream {
                        buildRequest(client, config, chatRequest, this)
                    }),
                    client,
                    scope,
                ),
                client,
                scope,
            ).firstOrNull()
        } catch (error: CancellationException) {
            // Rethrown so that cancellation sends neither an error event nor a completion event.
            throw error
        } catch (error: Exception) {
            scope.send(ErrorEvent(error))
        }
        // Also reached after an error, with response still null.
        scope.send(CompleteEvent(response))
    }

    private fun buildRequest(
        client: GrokProvider,
        config: AiProviderConfig,
        chatRequest: AiConversation,
        builder: HttpRequestBuilder,
    ) {
        builder.method = HttpMethod.Post
        // Uses the provider's base URL when no endpoint is configured.
        builder.url("${config.endpointUrl ?: client.baseUrl}/v1/chat/completions")
        builder.header(HttpHeaders.Authorization, "Bearer ${config.requiredApiKey}")
        builder.contentType(ContentType.Application.Json)

        val body: GrokRequest = client.buildRequest(chatRequest, config.requiredModel, true, with(client) { config.thinking.reasoningEffortName() })
        builder.setBody(body)
    }
}
