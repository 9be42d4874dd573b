/*
 * Parses each raw stream line into a chunk through the provider, forwarding only non-null results
 * so lines without a chunk produce nothing downstream.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/** 映射结果为 null 时不向下游发送。 */
class ChunkParsingCollector(
	private val downstream: FlowCollector<ChatCompletionChunk>,
	private val client: GrokProvider,
	private val scope: ProducerScope<AiEvent>,
) : FlowCollector<String> {
	override suspend fun emit(value: String) {
		client.parseStreamEvent(value, scope)?.let { downstream.emit(it) }
	}
}
