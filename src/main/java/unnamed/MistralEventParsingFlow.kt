/*
 * Wraps an upstream Mistral event flow so that collecting it yields chat responses. Each collect
 * call builds a fresh collector, which sends text chunks and errors to the shared producer scope.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent

class MistralEventParsingFlow(
    private val upstream: Flow<MistralEvent>,
    private val processor: MistralProvider,
    private val scope: ProducerScope<AgentEvent>
) : Flow<ChatResponse> {
    override suspend fun collect(collector: FlowCollector<ChatResponse>) {
        upstream.collect(MistralEventCollector(collector, processor, scope))
    }
}
