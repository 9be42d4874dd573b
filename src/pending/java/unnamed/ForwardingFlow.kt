/*
 * Wraps a string flow so that each collection passes through a DoneFilterCollector around the
 * caller's collector.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ForwardingFlow(
    private val source: Flow<String>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(DoneFilterCollector(collector))
    }
}
