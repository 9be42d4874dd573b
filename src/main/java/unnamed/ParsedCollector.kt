/*
 * Emits each incoming string downstream as a VeniceEvent, produced by the provider's parseEvent,
 * which also receives the producer scope shared by the other pipeline stages.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class ParsedCollector(
    private val downstream: FlowCollector<VeniceEvent>,
    private val client: VeniceProvider,
    private val scope: ProducerScope<AiEvent>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Lines that yield no event are dropped
        val event = client.parseEvent(value, scope)
        // A null from parseEvent emits nothing, so downstream may see fewer events than input
        // lines.
        if (event != null) {
            downstream.emit(event)
        }
    }
}
