/*
 * Forwards every line except one exactly equal to "[DONE]".
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** 屏蔽 "[DONE]" 结束标记。 */
class DoneFilterCollector(
	private val downstream: FlowCollector<String>,
) : FlowCollector<String> {
	override suspend fun emit(value: String) {
		if (value != "[DONE]") {
			downstream.emit(value)
		}
	}
}
