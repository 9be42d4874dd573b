/*
 * Opens a Ktor server-sent events connection configured by handler. IncomingEventsCollector runs
 * the session with the producer scope's send function, and SSE client failures are rethrown as
 * AiRuntimeException together with the error body.
 */
package unnamed

import io.ktor.client.plugins.sse.SSEClientException
import io.ktor.client.plugins.sse.sse
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.channels.ProducerScope

class SseConnectCoroutine(
    private val sseClient: ProviderConfig,
    private val handler: HttpRequestBuilder.() -> Unit,
) {
    suspend fun runIn(scope: ProducerScope<String>) {
        val sendFunc: suspend (String) -> Unit = scope::send
        try {
            val client = sseClient.httpClient
            val collector = IncomingEventsCollector(sendFunc)
            client.sse(handler) { collector.invokeSession(this) }
        } catch (cause: SSEClientException) {
            val message = cause.message
            // The response may be absent, and then the message records the body as null.
            val responseBody = cause.response?.bodyAsText()
            throw AiRuntimeException(
                "Failed to connect to SSE endpoint: $message; " +
                        "responseBody=[$responseBody]",
                cause
            )
        }
    }
}
