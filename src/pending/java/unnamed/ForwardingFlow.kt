package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ForwardingFlow<T : Any>(
    private val source: Flow<T>
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // Each collection gets a new DoneFilterCollector, so no state is shared between
        // collectors.
        source.collect(DoneFilterCollector(collector))
    }
}
