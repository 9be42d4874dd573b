/*
 * Functional column built by applying a ColumnTemplate to one attribute. refresh renames it by
 * putting the attribute name in place of each ? in the template pattern, and resolveTemplate
 * builds the DBMS-specific expression by putting the attribute reference into the template's
 * output format.
 */
package unnamed

import java.util.regex.Matcher

class TemplateUnit(ub: TableUnit,override val attribute: Attribute, val template: ColumnTemplate): FunctionalUnit(ub, attribute, template.toString()) {


    override val treeParent: TableUnit
        get() = super.treeParent

    override fun getName(): String {
        return if (hasAlias() ) super.getName() +  " $alias" else  super.getName()
    }

    override fun setName(name: String) {
        super.setName(name)
    }

    override fun refresh() {
        val di = attribute
        if (di.isMarkedForDeletion) {
            markForDeletion()
        } else {
            val innerPattern = template.pattern()
            rename(innerPattern.replace("?", di.name))
        }
    }


    override fun getTypeString(typeStringMode: TypeStringMode): String {
        return ""
    }


    override fun isSelectable(): Boolean {
        return true
    }


    override fun isCollapsable(): Boolean {
        return false
    }

    override fun getEntity(): TableEntity2 = treeParent

    fun resolveTemplate( dbms : String): String {
        // The !! throws when the template has no format for this DBMS. Mongo-family targets use
        // the reference with single quotes removed and no table prefix; otherwise format UPPER(?)
        // with prefix t. and reference name gives UPPER(t.name).
        val outputFormat = template.formatFor(dbms)!!
        var neededRef : String = if ( DbmsFamilyChecker.isMongoFamily( dbms )){
            attribute.ref().replace("'","")
        }
        else {
            treeParent.aliasPrefix  + attribute.ref()
        }
        return replaceMarker(outputFormat, neededRef)
    }


    private fun replaceMarker(outputFormat: String, marker : String?): String {
        var updatedOutput = outputFormat

        if (marker != null) {
                updatedOutput = updatedOutput.replace("?", marker)
            }

        return updatedOutput
    }
}
