/*
 * Renders a column definition as text, recursing into sub-columns so nested types appear inline
 * inside their parent's type string. A top-level column prints as name, space, type. A nested
 * column starts on a new line, uses a colon after its name, and is joined to its siblings by
 * commas. NOT NULL is appended to any column marked mandatory, nested or not.
 */
package unnamed

import com.alravia.dbschema.schema.Column

class ColumnFormatter {
    companion object {
        @JvmStatic
        fun formatColumn(column: Column, indentLevel: Int): String {
            val buffer = StringBuilder()
            if (indentLevel > 0) {
                buffer.append("\n")
                // A nested column is indented one tab deeper than its level, so indentLevel 1
                // gives a newline and two tabs.
                buffer.append("\t".repeat(indentLevel + 1))
            }
            var typeString = column.getTypeString()
            if (!column.getSubColumns().isEmpty()) {
                val childBuffer = StringBuilder()
                var hasEntry = false
                for (subColumn in column.getSubColumns()) {
                    if (hasEntry) childBuffer.append(",")
                    hasEntry = true
                    childBuffer.append(formatColumn(subColumn, indentLevel + 1))
                }
                // The formatted sub-columns replace the first '?' placeholder of the type
                typeString = typeString.replaceFirst("?", childBuffer.toString())
            }
            buffer.append(column.getName()).append(if (indentLevel > 0) ":" else " ").append(typeString)
            if (column.isMandatory()) buffer.append(" NOT NULL")
            return buffer.toString()
        }
    }
}
