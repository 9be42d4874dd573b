/*
 * Builds a streaming POST request, passes its text chunks through TextChunkFlow and then
 * ResultFlow, and reports the outcome to a ProducerScope of ChatEvent. Nothing runs until
 * lastOrNull collects the chain, which consumes the whole stream but keeps only the final
 * ChatResponse.
 */
package unnamed

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.contentType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.lastOrNull

/**
 * Streams a Gemini generateContent request into the producer scope.
 *
 * Failures are sent as an [ErrorEvent]; a [CompleteEvent] with the last
 * response (or null) is always sent at the end.
 */
internal class StreamRequestProducer2(
    private val client: GeminiProvider,
    private val config: AiProviderConfig,
    private val request: AiConversation
) {
    internal suspend fun ProducerScope<ChatEvent>.produce() {
        // lastOrNull collects the chain to its end and returns only the last response; an empty
        // stream gives null.
        val response = try {
            ResultFlow(
                TextChunkFlow(
                    client.settings.stream(getRequestBuilder = fun(builder: HttpRequestBuilder) {
                        client.buildRequest(config, request, builder)
                    }),
                    client,
                    this
                ),
                client,
                this
            ).lastOrNull()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, instead of being reported as an
            // ErrorEvent followed by a CompleteEvent.
            throw e
        } catch (e: Exception) {
            send(ErrorEvent(e))
            // After a failure the complete event carries null, even if some responses arrived
            // before the exception.
            null
        }
        send(CompleteEvent(response))
    }

    private fun GeminiProvider.buildRequest(
        config: AiProviderConfig,
        request: AiConversation,
        builder: HttpRequestBuilder
    ) {
        builder.method = HttpMethod.Post
        // An endpoint in config overrides baseUrl; assigning pathSegments replaces any path it
        // had, so the URL ends in models/<model>:streamGenerateContent.
        val urlBuilder = URLBuilder(config.endpointUrl ?: baseUrl)
        urlBuilder.pathSegments = listOf(
            "v1beta",
            "models",
            "${config.requiredModel}:streamGenerateContent"
        )
        builder.url(urlBuilder.buildString())
        // alt=sse asks for the streamed reply as server-sent events.
        builder.parameter("alt", "sse")
        builder.parameter("key", config.requiredApiKey)
        builder.header("x-goog-api-key", config.apiKey)
        builder.contentType(ContentType.Application.Json)
        builder.setBody(buildRequestBody(request, config.thinking))
    }
}
