/*
 * Passes a string on to the wrapped downstream collector only when it has at least one
 * non-whitespace character.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class BlankFilteringCollector(

    private val downstream: FlowCollector<String>

) : FlowCollector<String> {

    override suspend fun emit(value: String) {

        if (value.isNotBlank()) {

            downstream.emit(value)

        }

    }

}
