/*
 * A cold flow of parsed events over raw strings; each collect runs the upstream through a new
 * ContentCollector, so parsing happens only while collecting.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StreamEventFlow(
        private val upstream: Flow<String>,
        private val client: DeepSeekProvider,
        private val scope: ProducerScope<ChatStreamChunk>
    ) : Flow<StreamingDeepSeekEvent> {
    override suspend fun collect(collector: FlowCollector<StreamingDeepSeekEvent>) {
        upstream.collect(ContentCollector(collector, client, scope))
    }
}
