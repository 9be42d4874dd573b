package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit

/** The texts a model name's hover shows. */
object DbNames {
    /** The column with its table, and its type when [withType] is set. */
    fun attributeName(attribute: Attribute, withType: Boolean): String =
        (attribute.entity?.let { it.name + "." } ?: "") + attribute.name + (if (withType && attribute.dataType != null) " " + attribute.dataType else "")

    /** The unit's name, with its schema for a table or view, and its comment when [withComment] is set. */
    fun unitName(unit: AbstractUnit, withComment: Boolean): String {
        val name = (unit as? TableEntity)?.nameWithSchemaName ?: unit.name
        return if (withComment && !unit.comment.isNullOrBlank()) name + "\n" + unit.comment else name
    }
}
