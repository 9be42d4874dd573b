/*
 * Task that marks the table's currently selected rows that have a newer server version as ignored
 * through the dialog, reporting each by task message. It then reloads the driver list through the
 * base task.
 */
package unnamed

internal class IgnoreSelectedTask(private val owner3: UpdateDialog) : DriverTask(owner3) {
    override fun loadItems(): List<DriverVersions> {
        val selected = owner3.table.selectionModel.selectedItems
        val ignoredItems: MutableList<DriverVersions?> = ArrayList()
        for (versions in selected) {
            if (versions!!.hasNewerServerVersion) {
                ignoredItems.add(versions)
            }
        }
        for (versions in ignoredItems) {
            updateMessage("Ignore updates for " + versions!!.dbId.toString() + "...")
            owner3.ignoreVersion(versions)
        }
        return super.loadItems()
    }
}
