/*
 * Wraps a flow of parsed events so that collecting it yields only usage responses, with text
 * chunks sent to the channel as a side effect.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EventFlow(private val source: Flow<AnthropicEvent>, private val scope: ProducerScope<AiEvent>) : Flow<ChatResponse> {
    override suspend fun collect(collector: FlowCollector<ChatResponse>) {
        source.collect(EventCollector(collector, scope))
    }
}
