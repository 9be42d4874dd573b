/*
 * Column unit that mirrors one Attribute, possibly nested in another column, and delegates type
 * string, comment, markers, collapse and virtual flags to it. refresh re-syncs name and deletion
 * state from the attribute, then recurses into its own sub-columns, so refreshing a top unit
 * updates the whole branch.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms

class SubColumnUnit(
    ub: TableUnit,
    uo: ColumnUnit?,
    override val attribute: Attribute,
    contentType : ContentType2 = attribute.contentType
) : ColumnUnit(ub, uo,  attribute,  attribute.name, contentType) {


    override fun refresh() {
        // JSON objects and arrays get a diagram-made alias only when none is set, so an existing
        // alias survives repeated refreshes.
        if (attribute.dataType.isJsonObject ||
            attribute.contentType == ContentType2.JSON_ARRAY) {
            if (alias.isNullOrBlank()) {
                alias = treeParent.diagram.createAlias(name)
            }
        }

        if (attribute.isMarkedForDeletion) {
            markForDeletion()
        } else {
            rename(attribute.name)
        }
        for (uo in subColumns) {
            uo.refresh()
        }
    }

    override fun getTypeString(typeStringMode: TypeStringMode): String {
        return attribute.getTypeString(typeStringMode)
    }

    override fun getComment(): String? {
        return attribute.comment
    }

    override fun setComment(comment: String?) {
        attribute.comment = comment
    }

    override fun hasMarker(mask: Int): Boolean {
        return attribute.hasMarker(mask)
    }

    override fun ref(): String {
        // Nested units let the DBMS of this unit build the reference; top-level ones prefix the
        // attribute reference with the table's alias prefix.
        return if (parentColumn != null) {
            Dbms.Companion.of(dbmsFor())
                .getSubColumnRef(this)
        } else treeParent.aliasPrefix + attribute.ref()
    }

    override fun isCollapsable(): Boolean {
        return attribute.isCollapsable
    }

    override fun isVirtual(): Boolean {
        return attribute.isVirtual
    }

    override fun setVirtual(virtual: Boolean) {}


    override fun getSubAttributes(): List<ColumnUnit> = subColumns

    // Walks up the parent sub-columns while the predicate holds; result is ordered from outermost to innermost.
    fun collectAncestorsWhile(predicate: (SubColumnUnit) -> Boolean): List<ColumnUnit> {
        var current: SubColumnUnit = this
        val result = mutableListOf<ColumnUnit>()
        // The parent that fails the predicate is still included, and the walk ends at a parent
        // that is not a SubColumnUnit; chain a, b, this with the predicate true for b and false
        // for a yields [a, b].
        while (true) {
            val parent =
                (current.parentColumn as? SubColumnUnit ?: break)
            result.add(parent)
            if (!predicate(parent)) break
            current = parent

        }
        return result.reversed()
    }
}
