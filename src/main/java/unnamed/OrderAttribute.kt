package unnamed

/**
 * The ORDER BY entry of a query table on one column.
 */
class OrderAttribute(table: TableUnit, attribute: Attribute, private var ascending: Boolean) :
    FunctionalUnit(table, attribute, attribute.name) {

    fun isAscending(): Boolean = ascending

    fun update(ascending: Boolean) {
        this.ascending = ascending
    }

    override fun getSymbolicName(): String = "Order By"
}
