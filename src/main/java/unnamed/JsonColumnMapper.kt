/*
 * Walks a JSON schema value recursively and mirrors each object field as a virtual sub-column of a
 * Column. Each sub-column is typed through the DBMS type table named at construction. Array
 * schemas mark their column as JSON_ARRAY, and the fields of object items inside arrays attach to
 * the array column itself.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.DataType

internal class JsonColumnMapper(
    private val dbmsName: String,
) {

    // Builds virtual sub-columns of the given column from a JSON schema value.
    fun fillColumns(value: JsonValue, column: Column) {
        when (value) {
            is JsonNull -> return
            is AnySchema, is EmptySchema -> Unit
            is ArrayOfSchema -> {
                column.contentType = ContentType2.JSON_ARRAY
                // Item fields land on this same column rather than a new child, so an array of
                // objects lists its fields directly; empty or scalar items add nothing.
                if (value.itemSchema().isNestedContainer()) fillColumns(value.itemSchema(), column)
            }
            is JsonObject -> {
                for ((key, v) in value.fields()) {
                    // Created before recursing, so the field's own nested fields hang under this
                    // sub-column.
                    val sub = column.createSubColumn(key, resolveType(v)).apply { isVirtual = true }
                    if (v is ArraySchema) sub.contentType = ContentType2.JSON_ARRAY
                    if (v !is JsonNull) fillColumns(v, sub)
                }
            }
        }
    }

    private fun resolveType(value: JsonValue): DataType {
        val types = DbmsTypes.forDbms(dbmsName)
        // Any-schema values get the array type, and text and string values share one type.
        return when (value) {
            is ArraySchema, is AnySchema -> types.getType("_array")
            is JsonText, is JsonString -> types.getType("_string")
            is JsonNumber -> types.getType("_number")
            is BooleanSchema -> types.getType("_boolean")
            is JsonObject -> types.getType("_object")
        }
    }

    private fun JsonValue.isNestedContainer(): Boolean = this is JsonContainer && this !is EmptySchema
}
