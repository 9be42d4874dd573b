/*
 * Streams a chat completion and pushes the results into a producer channel. Raw strings from the
 * response are parsed into events, each event's text deltas are sent as TextChunk values, and
 * collection stops at the first usage value. A failure becomes an ErrorChunk, and a CompleteEvent
 * follows either way.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepseekRequest

import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.firstOrNull

class ChatStreamProducer(
    private val client: DeepSeekProvider,
    private val config: AiProviderConfig,
    private val params: AiConversation
) {
    internal suspend fun startProducer(scope: ProducerScope<ChatStreamChunk>) {
        var response : ChatUsage? = null
        try {
            response = client.config.stream {
                method = HttpMethod.Post
                // A non-null config.endpointUrl takes precedence; otherwise client.baseUrl
                // prefixes the completions path.
                url("${config.endpointUrl ?: client.baseUrl}/v1/chat/completions")
                header("Authorization", "Bearer ${config.requiredApiKey}")
                contentType(ContentType.Application.Json)
                setBody<DeepseekRequest>(client.buildRequest(params, config.requiredModel, true))
            }.let { StreamEventFlow(it, client, scope) }
                .let { EventChoiceFlow(it, client, scope) }
                .firstOrNull()
        } catch (ex: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being reported as an
            // ErrorChunk followed by a CompleteEvent.
            throw ex
        } catch (ex: Exception) {
            scope.send(ErrorChunk(ex))
        }
        // the completion event is sent even after a failure, then without usage
        scope.send(CompleteEvent(response))
    }
}
