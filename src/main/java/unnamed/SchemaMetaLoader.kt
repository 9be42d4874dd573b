/*
 * Fills an already built Schema from query results, each loader running source.executeQuery() once
 * and closing the result set when done. Constraint and row-count rows are matched to tables by the
 * name in column 1, and rows naming a table the schema lacks are ignored. Constraints get their
 * text, an optional comment and, when unnamed, a generated name, while the monitor is stepped as
 * the current table changes.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table

object SchemaMetaLoader {

    fun loadConstraints(monitor: ProgressMonitor, schema: Schema, source: ConnectionSource) {
        // Counts only constraints actually created, so generated names run "cons_<schema>_0",
        // "cons_<schema>_1" and so on within one call.
        var cnt = 0
        source.executeQuery().use { set ->
            var t: Table? = null
            while (set.next()) {
                val tableName = set.getString(1)!!
                val schemaTable = schema.getTable(tableName)
                if (schemaTable != null) {
                    var constraintName: String? = set.getString(2)
                    var constraintText: String? = set.getString(3)
                    // The comment column is optional, so a three-column query still works.
                    val comment = if (set.metaData.columnCount > 3) set.getString(4) else null
                    if (constraintText != null && !constraintText.isEmpty()) {
                        val lowerCase: String = constraintText.lowercase()
                        // NOT NULL checks are skipped
                        if (!lowerCase.endsWith("is not null")) {
                            // When the database flag is on, one outer pair of brackets is
                            // stripped, e.g. "(a > 0)" becomes "a > 0".
                            if (Dbms.get(monitor.dbId).loadConstraintRemoveBrackets.isEnabled() && constraintText.startsWith("(") && constraintText.endsWith(")")) constraintText = constraintText.substring(1, constraintText.length - 1)
                            // unnamed constraints get a generated name
                            if (constraintName == null || constraintName.isEmpty()) constraintName = "cons_${schema.name}_$cnt"
                            val constraint = schemaTable.createConstraint(constraintName)
                            constraint.setText(constraintText)
                            constraint.setComment(comment)
                            ++cnt
                            // Steps the monitor only on a switch to a new table, not once per
                            // constraint.
                            if (t != schemaTable) {
                                monitor.setTask("${schemaTable.symbolicName} '${schemaTable.ref()}' constraints")
                                monitor.step()
                                t = schemaTable
                            }
                        }
                    }
                }
            }
        }
    }

    fun loadRowCounts(monitor: ProgressMonitor?, schema: Schema, source: ConnectionSource) {
        source.executeQuery().use { set ->
            while (set.next()) {
                val tableName = set.getString(1)!!
                val table = schema.getTable(tableName)
                if (table != null) {
                    // JDBC getLong yields 0 for an SQL NULL count.
                    table.setRowCount(set.getLong(2))
                }
            }
        }
    }

    fun loadComments(monitor: ProgressMonitor?, schema: Schema, source: ConnectionSource) {
        source.executeQuery().use { set ->
            while (set.next()) {
                val commentOnSchema = set.getString(1)
                if (commentOnSchema != null) {
                    // Each non-null row overwrites the previous value, so the last non-null
                    // comment wins.
                    schema.setComment(commentOnSchema)
                }
            }
        }
    }

}
