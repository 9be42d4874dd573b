package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow implementation for parsing chat events
 */
class ChatEventFlow(
    private val source: Flow<String>,
    private val provider: OpenAiProvider,
    private val scope: ProducerScope<AiEvent>
) : Flow<AiEvent> {
    /**
     * Every collect starts a new collection of the source lines, and each line is parsed as the
     * downstream asks for it.
     */
    override suspend fun collect(collector: FlowCollector<AiEvent>) {
        source.collect(ChatChunkCollector(collector, provider, scope))
    }
}
