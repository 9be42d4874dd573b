/*
 * Forwards strings downstream unchanged, dropping only values exactly equal to "[DONE]", with no
 * trimming or case folding.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class DoneFilterCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value != "[DONE]") {
            downstream.emit(value)
        }
    }
}
