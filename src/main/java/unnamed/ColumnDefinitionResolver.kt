/*
 * Picks a column's text by its spec: the definition for computed, the name for functional,
 * otherwise the default value.
 */
package unnamed

import com.alravia.dbschema.schema.Column

class ColumnDefinitionResolver {
    companion object {
        fun resolveDefinition(column: Column): String? {
            return when (column.getSpec()) {
                ColumnSpec.computed -> column.definition
                ColumnSpec.functional -> column.name
                else -> column.defaultValue
            }
        }
    }
}
