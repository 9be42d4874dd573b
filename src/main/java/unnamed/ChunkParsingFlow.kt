/*
 * Cold flow that parses upstream lines into chunks; no parsing happens until it is collected.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 通过 [ChunkParsingCollector] 把每行数据映射为 [ChatCompletionChunk]。 */
class ChunkParsingFlow(
	private val upstream: Flow<String>,
	private val client: GrokProvider,
	private val scope: ProducerScope<AiEvent>,
) : Flow<ChatCompletionChunk> {
	/**
	 * Each collection wraps the caller's collector in a new parsing collector.
	 */
	override suspend fun collect(collector: FlowCollector<ChatCompletionChunk>) =
		upstream.collect(ChunkParsingCollector(collector, client, scope))
}
