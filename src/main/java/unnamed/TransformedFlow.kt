/*
 * Last pipeline stage: each collect feeds the VeniceEvent source into a new VeniceEventCollector
 * with the provider and producer scope, exposing results as ChatResponse values.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransformedFlow(
    private val source: Flow<VeniceEvent>,
    private val client: VeniceProvider,
    private val scope: ProducerScope<AiEvent>
) : Flow<ChatResponse> {
    override suspend fun collect(collector: FlowCollector<ChatResponse>) {
        source.collect(VeniceEventCollector(collector, client, scope))
    }
}
