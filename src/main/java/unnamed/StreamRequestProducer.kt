/*
 * Sends one streaming messages request and relays the results onto a producer channel. Lines pass
 * through TransformFlow and then EventFlow, so text chunks reach the channel as they arrive. The
 * last usage response becomes the payload of the final completion event.
 */
package unnamed

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.lastOrNull

class StreamRequestProducer(
    private val client: AnthropicProvider,
    private val settings: AiProviderConfig,
    private val messages: AiConversation,
) {
    suspend fun invokeWithScope(scope: ProducerScope<AiEvent>) {
        // usage stats of the stream, reported with the completion event
        var y: ChatResponse? = null
        try {
            val lines: Flow<String> = client.settings.stream { val builder: HttpRequestBuilder = this
                builder.method = HttpMethod.Post
                // Uses the configured endpoint when it is set, otherwise the provider's base URL.
                builder.url("${settings.endpointUrl ?: client.baseUrl}/v1/messages")
                builder.header("x-api-key", settings.requiredApiKey)
                builder.header("anthropic-version", "2023-06-01")
                builder.contentType(ContentType.Application.Json)
                builder.setBody(client.buildRequest(messages, settings.requiredModel, true, settings.thinking))
            }
            // The whole stream is read; the last event carrying usage (message_delta) is kept.
            y = EventFlow(TransformFlow(lines, client, scope), scope).lastOrNull()
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so the coroutine stops and no completion event is sent.
            throw e
        } catch (e: Exception) {
            scope.send(ErrorEvent(e))
        }

        // This is sent after errors too, with y null when the stream failed or carried no usage.
        scope.send(CompleteEvent(y))
    }
}
