/*
 * Splits each decoded Azure OpenAI event two ways: every choice's delta text goes to producerScope
 * as a TextChunkEvent, and the ChatResponse from converter.toUsage goes to downstream. A failure
 * while sending or converting becomes an ErrorEvent, and then nothing reaches downstream.
 */
package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class OpenAiEventFlowCollector(private val downstream: FlowCollector<ChatResponse>,  private val converter: AzureOpenAiProvider, private val producerScope: ProducerScope<AiEvent> ) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // The cast sits outside the try, so a value that is not an AzureOpenAiEvent throws to the
        // caller rather than becoming an ErrorEvent.
        val e = value as AzureOpenAiEvent
        var result : ChatResponse? = null
        try {
            // gather the text of every choice first, then forward each piece
            e.choices?.mapNotNull { choice: AzureOpenAiEvent.Choice -> choice.delta?.content }?.forEach { content ->
                producerScope.send(TextChunkEvent(content))
            }
            result = converter.toUsage(e)
        } catch (ex: java.lang.Exception) {
            producerScope.send(ErrorEvent(java.lang.RuntimeException("failed to process Azure OpenAI event [${e}]", ex)))
        }
        if (result != null) {
            downstream.emit(result)
        }
    }
}
