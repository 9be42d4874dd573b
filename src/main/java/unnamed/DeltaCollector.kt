/*
 * Parses each raw stream line with the provider and forwards the resulting event downstream.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class DeltaCollector(private val downstream: FlowCollector<AnthropicEvent>, private val client: AnthropicProvider, private val scope: ProducerScope<AiEvent>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val event: AnthropicEvent? = client.parseEvent(value, scope)
        // A null parse result is dropped, so downstream sees only parsed events.
        if (event != null) downstream.emit(event)
    }
}
