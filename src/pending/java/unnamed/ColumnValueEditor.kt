/*
 * Writes an edited string into a column, using the same field ColumnDefinitionResolver reads for
 * each spec: definition, name through rename, or default value.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.schema.Column

class ColumnValueEditor(
    private val context: EditContext,
    nm: String
) : UnitAction(nm) {

    var value: String? = null

    override fun applyTo(unit: AbstractUnit) {
        val column = unit as Column
        when (column.getSpec()) {
            ColumnSpec.computed -> column.definition = value
            // The value must be set before this branch, since a null one throws.
            ColumnSpec.functional -> column.rename(value!!)
            else -> column.defaultValue = value
        }
    }

    fun resetValue() {
        // Only replaces the stored value; applyTo must run afterwards to reach a column.
        value = context.getDefaultValue()
    }

    override fun canEdit(): Boolean {
        return true
    }

    override fun toString(): String {
        return value!!
    }
}
