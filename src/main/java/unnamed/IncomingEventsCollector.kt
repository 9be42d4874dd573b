package unnamed

import io.ktor.client.plugins.sse.ClientSSESession

/**
 * Sends the data of every incoming SSE event to function and suspends until the incoming flow
 * completes.
 */
internal class IncomingEventsCollector(val function: suspend (String) -> Unit) : suspend (ClientSSESession) -> Unit {
    suspend fun invokeSession(clientSession: io.ktor.client.plugins.sse.ClientSSESession) {
        clientSession.incoming.collect { event -> event.data?.let { function(it) } }
    }

    override suspend fun invoke(clientSession: ClientSSESession) {
        invokeSession(clientSession)
    }
}
