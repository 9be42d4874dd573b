/*
 * Turns a stream of DbsStreamEvent values into AiEvent messages sent to a producer scope, and
 * signals the downstream collector once per event. Text deltas become TextChunkEvent, each error
 * variant becomes an ErrorEvent wrapping a RuntimeException, and Done sends nothing.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsStreamEvent

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class ErrorCatchingCollector(
    private val downstream: FlowCollector<Unit>,
    private val scope: ProducerScope<AiEvent>,
    private val context: AiProviderConfig
) : FlowCollector<DbsStreamEvent> {

    // Turns each stream event into a chunk or error sent to the producer; any failure is sent as an error too.
    override suspend fun emit(value: DbsStreamEvent) {
        try {
            when (value) {
                is DbsStreamEvent.Delta -> scope.send(TextChunkEvent(value.text))
                is DbsStreamEvent.Done -> {}
                is DbsStreamEvent.Error -> scope.send(ErrorEvent(RuntimeException("streaming error: ${value.message}")))
                is DbsStreamEvent.ErrorInvalidModel -> scope.send(ErrorEvent(RuntimeException("invalid model [${context.requiredModel}]")))
                is DbsStreamEvent.ErrorNoUsableLicense -> scope.send(ErrorEvent(RuntimeException("no license associated with the API key")))
                is DbsStreamEvent.ErrorRequestTooLarge -> scope.send(ErrorEvent(RuntimeException("request too large")))
            }
        } catch (e: Exception) {
            // The event's string form goes into the message, and the original exception is kept as
            // the cause.
            scope.send(ErrorEvent(RuntimeException("failed to process event [$value]", e)))
        }
        // Runs after every event, including Done and failed ones, so downstream gets one Unit per
        // upstream event.
        downstream.emit(Unit)
    }
}
