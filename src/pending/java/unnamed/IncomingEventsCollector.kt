package unnamed

import io.ktor.client.plugins.sse.ClientSSESession
import kotlin.reflect.KFunction

/**
 * Collects every incoming SSE event with EventCollector(function) and suspends until the incoming
 * flow completes.
 */
internal class IncomingEventsCollector(val function: KFunction<*>) : suspend (ClientSSESession) -> Unit {
    suspend fun invokeSession(clientSession: io.ktor.client.plugins.sse.ClientSSESession) {
        clientSession.incoming.collect(EventCollector(function))
    }

    override suspend fun invoke(clientSession: ClientSSESession) {
        invokeSession(clientSession)
    }
}
