package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * [FlowCollector] that maps each raw SSE `String` using [AzureOpenAiProvider.parseEvent]
 * and forwards the non-null results downstream.
 */
class MappedFlowCollector(
    private val downstream: FlowCollector<Any>,
    private val parser: AzureOpenAiProvider,
    private val scope: ProducerScope<AiEvent>,
) : FlowCollector<String> {
    /**
     * Results that parse to null never reach downstream; emitting suspends until downstream has
     * handled each value.
     */
    override suspend fun emit(value: String) {
        val out = parser.parseEvent(value, scope)
        if (out != null) downstream.emit(out)
    }
}
