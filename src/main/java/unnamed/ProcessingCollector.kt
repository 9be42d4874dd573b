/*
 * Adapts a String collector so that each emitted string is passed to OllamaProvider.parseEvent
 * with the producer scope, and only non-null parsed events are forwarded downstream.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

public class ProcessingCollector(
    private val downstream: FlowCollector<OllamaEvent>,
    private val processor: OllamaProvider,
    private val scope: ProducerScope<GenerativeAiEvent>
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        processor.parseEvent(value, scope)?.let { downstream.emit(it) }
    }
}
