/*
 * A cold Flow of ChatResponse: each collect call collects the GeminiEvent upstream again, through
 * a new GeminiStreamCollector that gets the downstream collector, the provider and the producer
 * scope.
 */
package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps chat events to responses.
internal class ResultFlow(
    private val upstream: Flow<GeminiEvent>,
    private val client: GeminiProvider,
    private val scope: ProducerScope<ChatEvent>
) : Flow<ChatResponse> {
    override suspend fun collect(collector: FlowCollector<ChatResponse>) {
        upstream.collect(GeminiStreamCollector(collector, client, scope))
    }
}
