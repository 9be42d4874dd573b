package unnamed

/** Filters out the final [DONE] marker of the stream. */
class DoneFilterCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<String>) :
    kotlinx.coroutines.flow.FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Exact match only: surrounding whitespace or other casing lets the marker through.
        if (value != "[DONE]") downstream.emit(value)
    }
}
