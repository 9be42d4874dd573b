package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class VeniceEventCollector(
    private val downstream: FlowCollector<ChatResponse>,
    private val processor: VeniceProvider,
    private val producer: ProducerScope<AiEvent>
) : FlowCollector<VeniceEvent> {
    // Sends each choice's text to the producer, then emits the converted event downstream;
    // a failure is reported to the producer instead and nothing is emitted.
    override suspend fun emit(value: VeniceEvent) {
        val choices = try {
            value.choices?.mapNotNull { it.delta?.content }?.forEach { producer.send(TextChunkEvent(it)) }
            with(processor) { value.toUsage() }
        } catch (e: Exception) {
            producer.send(ErrorEvent(RuntimeException("failed to process Venice event [$value]", e)))
            return
        }
        // A null result from delegateToUsage emits nothing downstream.
        choices?.let { downstream.emit(it) }
    }
}
