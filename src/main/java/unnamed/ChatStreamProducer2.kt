/*
 * Runs one streaming chat request and reports its outcome through a producer scope. The HTTP
 * request body is built from the prompt and settings. The response chunks then pass through
 * ChatEventFlow2 and OpenAiEventFlow to produce at most one result. A failure sends an error
 * event, and a completion event is always sent last.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.firstOrNull

/**
 * Streams a chat response and sends the outcome to the producer scope;
 * on failure an error event is sent before the completion event
 */
class ChatStreamProducer2(
    private val provider: OpenAiProvider,
    private val settings: AiProviderConfig,
    private val prompt: ChatPrompt
) {
    suspend operator fun invoke(scope: ProducerScope<AiEvent>) {
        var result: ChatResult? = null
        try {
            // buildRequest runs as the receiver lambda that configures the request, and the
            // resulting chunk flow feeds the parsing chain below.
            val lines = provider.settings.stream { buildRequest(this) }
            // firstOrNull stops at the first result and gives null if the chain ends without one.
            result = OpenAiEventFlow(ChatEventFlow2(lines, provider, scope), provider, scope).firstOrNull()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            scope.send(ChatErrorEvent(e))
        }
        // Reached after success or after a caught error; after an error, result stays null.
        scope.send(ChatCompletedEvent(result))
    }

    private fun buildRequest(builder: HttpRequestBuilder) {
        builder.method = HttpMethod.Post
        builder.url((settings.endpointUrl ?: provider.baseUrl) + "/v1/responses")
        builder.header("Authorization", "Bearer " + settings.requiredApiKey)
        builder.contentType(ContentType.Application.Json)
        val request: OpenAiRequest = prompt.toOpenAiRequest(settings.requiredModel, true, false, settings.temperature, settings.thinking.reasoningEffort())
        builder.setBody(request)
    }
}
