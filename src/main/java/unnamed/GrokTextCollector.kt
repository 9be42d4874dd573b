package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sends the text of each choice of an incoming [GrokEvent] to [scope] as a [TextChunkEvent],
 * then emits the event as mapped by the provider downstream.
 * A failure while processing the event is sent to [scope] as an [ErrorEvent] and nothing is emitted.
 */
class GrokTextCollector(
    private val downstream: FlowCollector<ChatResponse>,
    private val provider: GrokProvider,
    private val scope: ProducerScope<AiEvent>
) : FlowCollector<GrokEvent> {
    /**
     * Text chunks are sent before mapping, so they still go out when mapEvent throws. Null choices
     * or null texts send nothing.
     */
    override suspend fun emit(value: GrokEvent) {
        val mapped = try {
            value.choices?.mapNotNull { it.delta?.content }?.forEach { scope.send(TextChunkEvent(it)) }
            provider.toTokenUsage(value)
        } catch (e: Exception) {
            scope.send(ErrorEvent(RuntimeException("failed to process Grok event [$value]", e)))
            null
        }
        // A failure in downstream.emit is outside the try and propagates to the caller.
        if (mapped != null) downstream.emit(mapped)
    }
}
