/*
 * Turns OpenAI streaming events into two outputs: text deltas go to the producer channel as
 * TextChunkEvent, and a completed event becomes a ChatResponse for the downstream collector. An
 * exception while handling an event is sent on the channel as an ErrorEvent and does not
 * propagate. Other event types are ignored.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class EventCollector2(
    private val downstream: FlowCollector<ChatResponse>,
    private val transformer: OpenAiProvider,
    private val scope: ProducerScope<AiEvent>
) : FlowCollector<OpenAiStreamingEvent> {

    override suspend fun emit(value: OpenAiStreamingEvent) {
        // Stays null unless the event is a completed one, so only completed events reach
        // downstream.
        var response: ChatResponse? = null
        try {
            when (value.type) {
                "response.output_text.delta" -> {
                    value.delta?.let {
                        scope.send(TextChunkEvent(it))
                    }
                }

                "response.completed" -> {
                    response = transformer.extractUsage(value)
                }
            }
        } catch (e: Exception) {
            scope.send(
                ErrorEvent(
                    RuntimeException("failed to process OpenAi event [$value]", e)
                )
            )
        }
        // the completed response is passed downstream outside the error handling
        response?.let { downstream.emit(it) }
    }
}
