package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsStreamEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the parsed [upstream] events through an [ErrorCatchingCollector]
 * bound to [scope] and [request].
 */
class ChatEventFlow(
    private val upstream: Flow<DbsStreamEvent>,
    private val scope: ProducerScope<AiEvent>,
    private val request: AiConfig,
): Flow<Unit> {

    /**
     * Each collection wraps the downstream collector in a new ErrorCatchingCollector bound to the
     * same scope and config.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) {
        val ec = ErrorCatchingCollector(collector, scope, request)
        upstream.collect(ec)
    }
}
