/*
 * Creates a schema and table both named meta in the given project, adding one string column per
 * name from MetaColumnNames.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Table

class MetaTableFactory {
    companion object {
        val columnNames: Array<String>
            get() = MetaColumnNames.columnNames()

        fun createMetaTable(p: Project): Table {
            val t: Table = p.createSchema("meta").createTable("meta")
            for (col in columnNames) {
                t.createColumn(col, "string")
            }
            return t
        }
    }
}
