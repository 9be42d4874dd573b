/*
 * Flow view of DoneFilterCollector: each collect re-collects upstream with every "[DONE]" value
 * removed.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoneFilterFlow(private val upstream: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(DoneFilterCollector(collector))
    }
}
