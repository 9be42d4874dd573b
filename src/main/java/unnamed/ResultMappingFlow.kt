/*
 * Cold flow that maps upstream chunks to chat responses by collecting them through a text
 * collector bound to the provider and producer scope.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 把上游的 [ChatCompletionChunk] 交给 [GrokTextCollector] 处理。 */
class ResultMappingFlow(
	private val upstream: Flow<ChatCompletionChunk>,
	private val client: GrokProvider,
	private val scope: ProducerScope<AiEvent>,
) : Flow<ChatResponse> {
	/**
	 * Upstream is collected anew for each collector.
	 */
	override suspend fun collect(collector: FlowCollector<ChatResponse>) =
		upstream.collect(GrokTextCollector(collector, client, scope))
}
