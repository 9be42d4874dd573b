/*
 * Column unit for a computed entry of a table: its spec is always the functional one, it reports
 * no sub-attributes and cannot collapse, and refresh only passes on deletion when an attribute is
 * present.
 */
package unnamed

open class FunctionalUnit(ub: TableUnit, override val attribute: Attribute?, name: String): ColumnUnit(ub,  attribute = attribute, name= name) {

    init {
        isTicked = true
    }

    override fun refresh() {
        val di = attribute ?: return
        if (di.isMarkedForDeletion) {
            markForDeletion()
        }
    }

    override fun getSpec(): ColumnSpec {
        return ColumnSpec.functional
    }

    override fun getNameWithPath(): String {
        return name
    }


    override fun isCollapsable() =  false


    override fun getSubAttributes():  List<ColumnUnit>  = emptyList()


}
