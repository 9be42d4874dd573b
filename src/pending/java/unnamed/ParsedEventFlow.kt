/*
 * Flow view of ChunkProcessingCollector: each collect re-collects upstream, parsing every string
 * into an agent event and skipping those that parse to null.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParsedEventFlow(
    private val upstream: Flow<String>,
    private val processor: MistralProvider,
    private val scope: ProducerScope<AgentEvent>,
) : Flow<AgentEvent> {
    override suspend fun collect(collector: FlowCollector<AgentEvent>) {
        upstream.collect(ChunkProcessingCollector(collector, processor, scope))
    }
}
