/*
 * Provides a read-only DbTableView whose matches accepts every value and whose reloadData does
 * nothing.
 */
package unnamed

class DefaultDbTable internal constructor(context: ConnectorNode, table: TableEntity) : DbTableView(
    context, table, false
) {
    override fun matches(valueAccessor: List<*>, value: Any?): Boolean {
        return true
    }

    override fun reloadData() {}
}
