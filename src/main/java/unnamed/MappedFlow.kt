package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Lazy [Flow] wrapper that pipes each raw SSE string through [AzureOpenAiProvider.parseEvent].
 * Events that parse to `null` are silently dropped.
 */
class MappedFlow(
    private val source: kotlinx.coroutines.flow.Flow<String>,
    private val parser: AzureOpenAiProvider,
    private val scope: ProducerScope<AiEvent>,
) : kotlinx.coroutines.flow.Flow<Any> {
    /**
     * Each collect starts a fresh collection of the source; the same parser and producer scope are
     * shared across collections.
     */
    override suspend fun collect(collector: FlowCollector<Any>) {
        source.collect(MappedFlowCollector(collector, parser, scope))
    }
}
