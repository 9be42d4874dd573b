/*
 * Parses each raw chunk with the provider's parseEvent, which also receives the producer scope,
 * and emits any non-null GeminiEvent downstream; chunks that parse to null are dropped.
 */
package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class TextChunkCollector(
    private val downstream: FlowCollector<GeminiEvent>,
    private val client: GeminiProvider,
    private val scope: ProducerScope<ChatEvent>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        client.parseEvent(value, scope)?.let {
            downstream.emit(it)
        }
    }
}
