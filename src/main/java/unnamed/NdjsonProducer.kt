/*
 * Streams an NDJSON HTTP response into a producer channel. The request built by requestBlock runs
 * on the owner's httpClient, and the response is handed to NdjsonFlowLambda together with the
 * channel's send function.
 */
package unnamed

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.prepareRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ProducerScope

class NdjsonProducer(private val owner: ProviderConfig, private val requestBlock: HttpRequestBuilder.() -> Unit) {
    /**
     * Kjører selve strømme-løkken.
     */
    suspend fun invokeProducer(producerScope: ProducerScope<String>) {
        try {
            val send: suspend (String) -> Unit = producerScope::send
            owner.httpClient.prepareRequest { requestBlock() }.execute(NdjsonFlowLambda(send))
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so coroutine cancellation propagates, while any
            // other failure is wrapped in AiRuntimeException with the original as its cause.
            throw e
        } catch (e: Exception) {
            throw AiRuntimeException("Failed to connect to NDJSON endpoint: ${e.message}", e)
        }
    }
}
