/*
 * Parses each upstream string with parseEvent, using the shared producer scope, and forwards only
 * results that are not null.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class StringTransformCollector(
    private val downstream: FlowCollector<AiEvent>,
    private val transform: SubscriptionAiProvider,
    private val scope: ProducerScope<Any?>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // A null result drops that string without emitting anything.
        transform.parseEvent(value, scope)?.let {
            downstream.emit(it)
        }
    }
}
