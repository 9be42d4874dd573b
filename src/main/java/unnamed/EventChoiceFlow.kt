/*
 * A cold flow of usage values over parsed events; each collect runs the upstream through a new
 * EventChoiceCollector, which also sends text to the shared scope.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EventChoiceFlow (
        private val upstream: Flow<StreamingDeepSeekEvent>,
        private val client: DeepSeekProvider,
        private val scope: ProducerScope<ChatStreamChunk>
    ): Flow<ChatUsage> {
    override suspend fun collect(collector: FlowCollector<ChatUsage>) {
        upstream.collect(EventChoiceCollector(collector, client, scope))
    }
}
