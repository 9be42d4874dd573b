package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * A lazy [Flow] over a source [Flow] of [String]s that delegates collection to an
 * [OpenAiEventFlowCollector] constructed per collect call.
 */
class ForwardingMappedFlow(
    private val source: kotlinx.coroutines.flow.Flow<Any>,
    private val parser: AzureOpenAiProvider,
    private val scope: ProducerScope<AiEvent>,
) : kotlinx.coroutines.flow.Flow<ChatResponse> {
    /**
     * A new collector is built per collect, so no collector state carries over between collections
     * of this flow.
     */
    override suspend fun collect(collector: FlowCollector<ChatResponse>) {
        source.collect(OpenAiEventFlowCollector(collector, parser, scope))
    }
}
