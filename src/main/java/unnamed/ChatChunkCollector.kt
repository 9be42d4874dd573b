/*
 * Turns raw text chunks into streaming events by having the provider parse each chunk with the
 * producer scope, dropping chunks that yield no event.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for processing chat chunks
 */
class ChatChunkCollector(
    private val downstream: FlowCollector<OpenAiStreamingEvent>,
    private val provider: OpenAiProvider,
    private val scope: ProducerScope<AiEvent>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val event = provider.parseEvent(value, scope)
        // A null from parseEvent means the chunk produced no event, so nothing reaches downstream
        // for it.
        if (event != null) {
            downstream.emit(event)
        }
    }
}
