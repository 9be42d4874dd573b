/*
 * A Flow of AiEvent that collects its upstream strings through a StringTransformCollector, which
 * parses each one with the provider and the given producer scope.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EventParsingFlow(
    private val upstream: Flow<String>,
    private val transform: SubscriptionAiProvider,
    private val scope: ProducerScope<Any?>
) : Flow<AiEvent> {
    override suspend fun collect(collector: FlowCollector<AiEvent>) {
        upstream.collect(StringTransformCollector(collector, transform, scope))
    }
}
