package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Diagram

/**
 * A relational data browse of a diagram: the tables placed on its browse canvas, each showing its rows.
 */
class BrowseDiagram(val diagram: Diagram, name: String) : AbstractUnit(name) {

    val nodes = mutableListOf<BrowseTableNode>()

    /** A new browsed table on the canvas. */
    fun createNode(entity: TableEntity): BrowseTableNode = BrowseTableNode(entity).also { nodes.add(it) }

    override fun getParent(): TreeUnit = diagram

    override fun getSymbolicName(): String = "Browse"

    override fun refresh() {
        nodes.removeIf { it.entity().isMarkedForDeletion }
    }
}
