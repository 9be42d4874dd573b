/*
 * Converts a stream of parsed Mistral events into chat responses. Each event's delta text pieces
 * are sent to the shared producer scope as text chunk events. The provider then turns the event
 * into a usage response, which is emitted downstream.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent

class MistralEventCollector(
    private val downstream: FlowCollector<ChatResponse>,
    private val processor: MistralProvider,
    private val scope: ProducerScope<AgentEvent>
) : FlowCollector<MistralEvent> {
    override suspend fun emit(event: MistralEvent) {
        var usage: ChatResponse? = null
        try {
            event.choices?.mapNotNull { it.delta?.content }?.forEach { chunk ->
                scope.send(TextChunkEvent(chunk))
            }
            usage = with(processor) { event.toUsage() }
        } catch (e: Exception) {
            scope.send(ErrorEvent(RuntimeException("failed to process Mistral event [${event}]", e)))
        }
        // Runs outside the try, so failures in the downstream collector propagate instead of
        // becoming error events.
        usage?.let { downstream.emit(it) }
    }
}
