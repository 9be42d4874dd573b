package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Column

/** Statements for units of the project tree in a database's dialect: a SELECT for each table, or of the columns given. */
class ScriptGenerator(private val dbms: Dbms, private val units: List<TreeUnit>) {

    fun generate(type: StatementType): String = when (type) {
        StatementType.SELECT -> {
            val columns = units.filterIsInstance<Column>().groupBy { it.entity }
            val tables = units.filterIsInstance<TableEntity>().filter { it !in columns }
            (tables.map { dbms.getSelectQuery(it, false) } + columns.map { (table, cols) ->
                dbms.getSelectQuery(table, false).replaceFirst("*", cols.joinToString(", ") { dbms.quote(it.name) })
            }).joinToString(";\n")
        }
    }
}
