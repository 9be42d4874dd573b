/*
 * Cold flow over a line source that drops "[DONE]" markers by collecting through the filter
 * collector.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 剔除 "[DONE]" 结束标记。
 */
class SseDataFlow(
    private val source: Flow<String>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) =
        source.collect(DoneFilterCollector(collector))
}
