/*
 * Streams a chat completion into a producer scope by posting a JSON request and then chaining
 * DoneFilteredFlow, ParsedFlow and TransformedFlow over the streamed strings. Only the first
 * ChatResponse is kept. Non-cancellation failures become an ErrorEvent, and a CompleteEvent
 * carrying the result follows.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.firstOrNull

class StreamProducerLambda(private val client: VeniceProvider, private val settings: AiProviderConfig, private val prompt: AiConversation) {
    suspend fun runIn(scope: ProducerScope<AiEvent>) {
        var result: ChatResponse? = null
        try {
            client.settings.stream {
                // The builder lambda's receiver is the request, filled in before sending.
                buildHttpRequest(settings, client, prompt, this)
            }.let {
                DoneFilteredFlow(it)
            }.let {
                ParsedFlow(it, client, scope)
            }.let {
                TransformedFlow(it, client, scope)
            }.let {
                // firstOrNull stops collecting after the first ChatResponse; result stays null if
                // none arrives.
                result = it.firstOrNull()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            scope.send(ErrorEvent(e))
        }
        // After a caught failure, result is still null, so an ErrorEvent is followed by
        // CompleteEvent(null).
        scope.send(CompleteEvent(result))
    }

    private fun buildHttpRequest(settings: AiProviderConfig, client: VeniceProvider, prompt: AiConversation, request:
    HttpRequestBuilder) {
        with(request) {
            method = HttpMethod.Post
            // A non-null endpointUrl replaces baseUrl; the path is appended as-is, so a base
            // ending in "/" yields a double slash.
            url((settings.endpointUrl ?: client.baseUrl) + "/api/v1/chat/completions")
            header(HttpHeaders.Authorization, "Bearer ${settings.requiredApiKey}")
            contentType(ContentType.Application.Json)
            val body: VeniceRequest = client.buildRequest(prompt, settings.requiredModel, true, settings.temperature)
            setBody(body)
        }
    }

}
