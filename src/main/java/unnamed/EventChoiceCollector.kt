/*
 * Turns each parsed event into output: every choice's non-null delta text is sent to the channel
 * as a TextChunk, and any usage from client.toUsage is emitted downstream.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class EventChoiceCollector(
    private val downstream: FlowCollector<ChatUsage>,
    private val client: DeepSeekProvider,
    private val scope: ProducerScope<ChatStreamChunk>
) : FlowCollector<StreamingDeepSeekEvent> {
    override suspend fun emit(value: StreamingDeepSeekEvent) {
        var usage: ChatUsage? = null
        try {
            value.choices.forEach { choice ->
                choice.delta.content?.let { scope.send(TextChunk(it)) }
            }
            usage = client.toUsage(value)
        } catch (ex: Exception) {
            // Text already sent for earlier choices stays sent, the event yields no usage, and the
            // stream goes on.
            scope.send(ErrorChunk(RuntimeException("failed to process DeepSeek event [${value}]", ex)))
        }
        // Kept outside the try, so an exception from the downstream collector, such as the abort
        // firstOrNull uses to stop early, is not reported as an event error.
        usage?.let { downstream.emit(it) }
    }
}
