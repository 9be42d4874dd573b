/*
 * Wraps a flow of OpenAI streaming events as a cold flow of ChatResponse. Each collect re-collects
 * the source through a new EventCollector2, which also writes text and error events to the shared
 * producer scope.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OpenAiEventFlow(
    private val source: Flow<OpenAiStreamingEvent>,
    private val transformer: OpenAiProvider,
    private val scope: ProducerScope<AiEvent>
) : Flow<ChatResponse> {

    override suspend fun collect(collector: FlowCollector<ChatResponse>) {
        source.collect(EventCollector2(collector, transformer, scope))
    }
}
