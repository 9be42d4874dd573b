/*
 * Adapts a flow of raw strings into parsed events: each string goes to client.parseEvent, and
 * strings for which it returns null are skipped without ending the flow.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class ContentCollector(
    private val downstream: FlowCollector<StreamingDeepSeekEvent>,
    private val client: DeepSeekProvider,
    private val scope: ProducerScope<ChatStreamChunk>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        client.parseEvent(value, scope)?.let { downstream.emit(it) }
    }
}
