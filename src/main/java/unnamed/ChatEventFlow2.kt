/*
 * Wraps a flow of text chunks as a flow of streaming events, parsing lazily through a
 * ChatChunkCollector only when someone collects it.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow implementation for parsing chat events
 */
class ChatEventFlow2(
    private val source: Flow<String>,
    private val provider: OpenAiProvider,
    private val scope: ProducerScope<AiEvent>
) : Flow<OpenAiStreamingEvent> {
    override suspend fun collect(collector: FlowCollector<OpenAiStreamingEvent>) {
        // Each collect call re-collects the source and builds a new collector around the caller's
        // collector.
        source.collect(ChatChunkCollector(collector, provider, scope))
    }
}
