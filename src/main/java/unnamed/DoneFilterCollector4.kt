/*
 * Passes each string on to the wrapped collector unless it is exactly "[DONE]", which is never
 * forwarded.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class DoneFilterCollector4(private val downstream: FlowCollector<String>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Skip the end-of-stream marker
        if (value != "[DONE]") {
            downstream.emit(value)
        }
    }
}
