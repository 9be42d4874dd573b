/*
 * Adapts a source event flow to a flow of Unit? results: collecting it routes every source event
 * through OllamaEventCollector, which sends AI events to the producer.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectingFlow(
    private val source: Flow<OllamaEvent>,
    private val scope: ProducerScope<AiEvent>,
) : Flow<Unit?> {
    override suspend fun collect(collector: FlowCollector<Unit?>) {
        source.collect(OllamaEventCollector(collector, scope))
    }
}
