/*
 * Builds SELECT text from tree units. When any TableUnit is present, query() joins those tables in
 * list order; otherwise selects() writes one SELECT per table named by the units.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Column

/**
 * The SQL that units stand for: one SELECT a dragged table (its dragged columns, else all), or the
 * query of a query builder's table units with their ticked columns and joins.
 */
class ScriptGenerator(private val dbms: Dbms, private val units: List<TreeUnit>) {

    fun generate(type: StatementType): String = when (type) {
        StatementType.SELECT -> units.filterIsInstance<TableUnit>().takeIf { it.isNotEmpty() }?.let { query(it) } ?: selects()
    }

    private fun selects(): String {
        // The LinkedHashMap keeps tables in first-seen order. A bare table adds no names, so it
        // selects all attributes; e.g. units orders.id and orders.total give "SELECT id, total
        // FROM sales.orders;".
        val columns = LinkedHashMap<TableEntity, MutableList<String>>()
        for (unit in units) when (unit) {
            is TableEntity -> columns.getOrPut(unit) { ArrayList() }
            is Column -> (unit.entity as? TableEntity)?.let { columns.getOrPut(it) { ArrayList() }.add(unit.name) }
        }
        return columns.entries.joinToString("\n") { (table, names) ->
            "SELECT " + names.ifEmpty { table.attributes.map { it.name } }.joinToString(", ") + "\nFROM " + table.nameWithSchemaName + ";"
        }
    }

    /** The tables in order, each joined on its joins to those before it. */
    private fun query(tables: List<TableUnit>): String {
        val columns = tables.flatMap { table -> table.columnItems().filter { it.isTicked() }.map { it.ref() + (it.alias?.let { alias -> " AS $alias" } ?: "") } }
        val joins = tables.flatMap { it.joins }
        // With no ticked columns the query selects "*".
        val sql = StringBuilder("SELECT ").append(columns.ifEmpty { listOf("*") }.joinToString(", "))
        val written = ArrayList<TableUnit>()
        for (table in tables) {
            // A table joins only to tables written before it, so a join between two tables appears
            // with whichever comes later. A table with no such join becomes a CROSS JOIN.
            val on = joins.filter { (it.getSourceTable() === table && it.getTargetTable() in written) || (it.getTargetTable() === table && it.getSourceTable() in written) }
            val name = table.entity.nameWithSchemaName + " " + table.alias
            when {
                written.isEmpty() -> sql.append("\nFROM ").append(name)
                on.isEmpty() -> sql.append("\nCROSS JOIN ").append(name)
                else -> sql.append("\n").append(on[0].getJoinType().sql()).append(" ").append(name).append(" ON ").append(
                    on.flatMap { join -> (0 until join.getColumnCount()).map { join.getAttribute(it, true).ref() + " = " + join.getAttribute(it, false).ref() } }.joinToString(" AND "))
            }
            written.add(table)
        }
        return sql.toString()
    }
}
