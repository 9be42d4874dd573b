/*
 * Picks which columns the data search covers, using three option switches for LOB, numeric and
 * text columns. filter keeps, in input order, each non-functional column that at least one enabled
 * switch accepts.
 */
package unnamed

import com.alravia.dbschema.schema.DataType

object AttributeResolver {
    /**
     * Selects searchable columns from a table by data-type category. Columns with the functional
     * spec are excluded.
     */
    fun filter(attributes: List<Attribute>, options: ExportOptions): MutableList<Attribute> {
        val selected = mutableListOf<Attribute>()
        for (attribute in attributes) {
            if (attribute.spec == ColumnSpec.functional) continue
            if (matches(attribute, options)) selected.add(attribute)
        }
        return selected
    }

    private fun matches(attribute: Attribute, options: ExportOptions): Boolean {
        val type: DataType = attribute.dataType
        if (options.includeBlobs && isLob(attribute)) return true
        if (options.includeNumeric && type.isNumeric) return true
        // Numeric or LOB types that also report as text are excluded here, so includeText alone
        // never selects them.
        if (options.includeText && type.isText && !type.isNumeric && !isLob(attribute)) return true
        return false
    }

    private fun isLob(attribute: Attribute): Boolean {
        val valueType = attribute.dataType.valueType
        // CLOB and LONG_BINARY count as LOB alongside isBlobOrSimilar.
        return valueType == ColumnType2.CLOB || valueType == ColumnType2.LONG_BINARY || attribute.dataType.isBlobOrSimilar
    }
}
