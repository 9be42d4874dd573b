/*
 * Wraps an upstream string flow so that each collection runs through BlankFilteringCollector, and
 * blank values never reach the caller's collector.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BlankFilteringFlow(

    private val upstream: Flow<String>

) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {

        upstream.collect(
            BlankFilteringCollector(collector)
        )

    }

}
