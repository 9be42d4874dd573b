/*
 * Turns each incoming event into at most one AI event sent to a producer channel, then passes one
 * Unit? result per event to the downstream collector.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class OllamaEventCollector(
    private val collector: FlowCollector<Unit?>,
    private val scope: ProducerScope<AiEvent>,
) : FlowCollector<OllamaEvent> {
    // Forwards message content as text chunks and failures as error events
    override suspend fun emit(value: OllamaEvent) {
        val result = try {
            value.message?.content?.let { scope.send(TextChunkEvent(it))}
        } catch (e: Exception) {
            scope.send(ErrorEvent(RuntimeException("failed to process Ollama event ["+value+"]", e)))
        }
        // Null here means the event had no message content; Unit means an event was sent.
        collector.emit(result)
    }
}
