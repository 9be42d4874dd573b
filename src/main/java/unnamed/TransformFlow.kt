/*
 * Adapts the raw line flow into a flow of parsed events; each collection runs the source again and
 * parses its lines through DeltaCollector.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransformFlow(private val source: Flow<String>, private val client: AnthropicProvider, private val scope: ProducerScope<AiEvent>) : Flow<AnthropicEvent> {
    override suspend fun collect(collector: FlowCollector<AnthropicEvent>) {
        source.collect(DeltaCollector(collector, client, scope))
    }
}
