/*
 * Streams a chat request through the provider's client and reports the result to a producer scope
 * as events. buildRequest configures an authenticated JSON POST with streaming on, chatFlow layers
 * filtering and mapping over the raw stream, and invoke waits for the first mapped response.
 */
package unnamed

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.request.setBody
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

internal class AzureChatFlowProducer(
    private val provider: AzureOpenAiProvider,
    private val settings: AiProviderConfig,
    private val chatOptions: AiConversation
) {

    suspend operator fun invoke(producerScope: ProducerScope<AiEvent>) {
        // A failure is reported as an error event; completion is signalled either way.
        val finalResponse = try {
            // firstOrNull stops collecting after the first ChatResponse and yields null if the
            // layered flow ends without one.
            chatFlow(producerScope).firstOrNull()
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, instead of being reported as an
            // ErrorEvent and then completing.
            throw cause
        } catch (cause: Exception) {
            producerScope.send(ErrorEvent(cause))
            null
        }

        // Carries null when the flow failed or produced no response.
        producerScope.send(CompleteEvent(finalResponse))
    }

    private fun buildRequest(requestBuilder: HttpRequestBuilder) {
        requestBuilder.method = HttpMethod.Post
        requestBuilder.url(settings.requiredEndpointUrl)
        requestBuilder.header(HttpHeaders.Authorization, "Bearer " + settings.requiredApiKey)
        requestBuilder.contentType(ContentType.Application.Json)
        requestBuilder.setBody(provider.toRequest(chatOptions, stream = true))
    }

    private fun chatFlow(producerScope: ProducerScope<AiEvent>): Flow<ChatResponse> {
        val responses = provider.client.stream(::buildRequest)
        return ForwardingMappedFlow(
            MappedFlow(DoneFilteredFlow(responses), provider, producerScope),
            provider,
            producerScope
        )
    }

}
