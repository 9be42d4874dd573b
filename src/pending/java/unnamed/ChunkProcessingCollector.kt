/*
 * Turns raw string chunks into agent events through the provider's parseEvent, which also receives
 * the producer scope. Strings it parses to null are dropped rather than forwarded.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class ChunkProcessingCollector(
    private val downstream: FlowCollector<AgentEvent>,
    private val processor: MistralProvider,
    private val scope: ProducerScope<AgentEvent>,
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        val event = processor.parseEvent(value, scope)
        if (event != null) {
            downstream.emit(event)
        }
    }
}
