package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Turns raw stream chunks into chat events, skipping chunks that yield none.
internal class TextChunkFlow(
    private val upstream: Flow<String>,
    private val client: GeminiProvider,
    private val scope: ProducerScope<ChatEvent>
) : Flow<GeminiEvent> {
    override suspend fun collect(collector: FlowCollector<GeminiEvent>) {
        // Each collection starts the upstream again with a fresh collector, so nothing is shared
        // between collections.
        upstream.collect(TextChunkCollector(collector, client, scope))
    }
}
