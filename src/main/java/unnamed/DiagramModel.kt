package unnamed

import com.alravia.dbschema.diagram.model.Depict
import com.alravia.dbschema.diagram.model.Drawing
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Diagram

/**
 * A query of the visual query builder: the tables of a diagram placed on its own drawing, joined and
 * with their chosen columns. Its table units carry the table aliases.
 */
class DiagramModel(val diagram: Diagram, name: String) : Drawing(name) {

    fun units(): List<TableUnit> = depicts.map { it.entity as TableUnit }

    /** The unit of the entity on this query, placed right of the others when it is not there yet. */
    fun unitFor(entity: TableEntity2): TableUnit =
        units().firstOrNull { it.entity === entity } ?: TableUnit(this, entity, null).also { it.refresh() }.attachToDiagram()

    fun attach(unit: TableUnit, x: Double, y: Double) {
        val grid = OrthogonalRouter.settings.gridUnit
        val width = maxOf(TextMetrics.widthOf(unit.getDisplayName(this)), unit.columns.maxOfOrNull { TextMetrics.widthOf(it.name) } ?: 0.0) + 5 * grid
        depicts.add(Depict(this, unit, DoubleRect(x, y, width, (unit.columns.size + 2) * grid)))
    }

    /** A free table alias: the first letter of the name, numbered when taken ("c", "c1", ...). */
    fun tableAliasFor(name: String): String {
        val base = name.take(1).lowercase().ifEmpty { "t" }
        val taken = units().mapNotNull { it.alias }.toSet()
        return generateSequence(0) { it + 1 }.map { if (it == 0) base else base + it }.first { it !in taken }
    }

    /** A free column alias made from the name ("address", "address1", ...). */
    fun createAlias(name: String): String {
        val taken = HashSet<String>().also { set -> units().forEach { u -> u.columns.forEach { it.collectAliases(set) } } }
        return generateSequence(0) { it + 1 }.map { if (it == 0) name else name + it }.first { it !in taken }
    }

    override fun getChildren(): List<TreeUnit> = units()

    override fun getParent(): TreeUnit = diagram

    override fun getSymbolicName(): String = "Query"

    override fun refresh() {
        units().forEach { it.refresh() }
        depicts.removeIf { it.entity.isMarkedForDeletion }
    }
}
