/*
 * Routes each parsed event two ways: delta text goes to the channel as a chunk, and usage becomes
 * a ChatResponse for downstream.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class EventCollector(private val downstream: FlowCollector<ChatResponse>, private val scope: ProducerScope<AiEvent>) : FlowCollector<AnthropicEvent> {
    override suspend fun emit(value: AnthropicEvent) {
        val response: ChatResponse?
        try {
            // A delta with null text skips the send.
            if (value.type == "content_block_delta") value.delta?.run {
                scope.send(TextChunkEvent(this.text ?: return@run))
            }
            // Absent cache creation counts become zero; without usage the response stays null.
            response = value.usage?.let { usage -> ChatResponse(usage.inputTokens, usage.cacheCreation?.ephemeral5mInputTokens ?: 0L, usage.cacheCreation?.ephemeral1hInputTokens ?: 0L, usage.cacheReadInputTokens, usage.outputTokens) }
        } catch (e: Exception) {
            // On failure, nothing is emitted downstream.
            scope.send(ErrorEvent(e))
            return
        }
        if (response != null) downstream.emit(response)
    }
}
