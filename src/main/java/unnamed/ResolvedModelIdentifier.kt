/*
 * Couples a line and character span with a TreeUnit; navigable defaults to false.
 */
package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit

data class ResolvedModelIdentifier(
    val line: Int,
    val startCharacter: Int,
    val endCharacter: Int,
    val unit: TreeUnit,
    val navigable: Boolean = false
)
