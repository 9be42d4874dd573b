/*
 * Cold flow: each collect runs the string source through a new ParsedCollector, so strings become
 * VeniceEvents and lines parsing to null are skipped.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParsedFlow(
    private val source: Flow<String>,
    private val client: VeniceProvider,
    private val scope: ProducerScope<AiEvent>
) : Flow<VeniceEvent> {
    override suspend fun collect(collector: FlowCollector<VeniceEvent>) {
        source.collect(ParsedCollector(collector, client, scope))
    }
}
