/*
 * Wraps a string flow so that each collection drops "[DONE]" via DoneFilterCollector4 and keeps
 * the remaining strings in order.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoneFilteredFlow(private val source: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(DoneFilterCollector4(collector))
    }
}
