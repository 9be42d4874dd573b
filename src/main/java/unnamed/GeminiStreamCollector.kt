/*
 * Splits each Gemini event across two outputs: every non-null text part of every candidate goes to
 * the producer scope as a TextChunkEvent, then the mapper's token usage goes downstream. If
 * sending or mapping throws, an ErrorEvent carrying the event is sent instead and no usage is
 * emitted, but chunks already sent stay sent.
 */
package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class GeminiStreamCollector(
    private val downstream: FlowCollector<ChatResponse>,
    private val mapper: GeminiProvider,
    private val scope: ProducerScope<AiEvent>
) : FlowCollector<GeminiEvent> {

    override suspend fun emit(event: GeminiEvent) {
        val usage = try {
            val candidate = event.candidates
            // A null candidate list or null content sends no text but still reaches usage mapping.
            candidate?.forEach { candidate ->
                val parts = candidate.content?.parts ?: emptyList()
                parts.forEach { part ->
                    if (part.text != null) {
                        scope.send(TextChunkEvent(part.text))
                    }
                }
            }

            mapper.toTokenUsage(event)

        } catch (ex: Exception) {
            scope.send(ErrorEvent(RuntimeException("failed to process Gemini event [$event]", ex)))
            null
        }

        // Failures of the downstream collector propagate to the caller.
        usage?.let { downstream.emit(it) }
    }
}
