/*
 * Task that restores the backed-up driver for each selected table row that has a usable backup,
 * reporting each by task message. It then reloads the driver list through the base task.
 */
package unnamed

internal class RestoreDriversTask(private val owner4: UpdateDialog) : DriverTask(owner4) {
    override fun loadItems(): List<DriverVersions> {
        val selected = owner4.table.selectionModel.selectedItems
        val restoredItems: MutableList<DriverVersions?> = ArrayList()
        for (versions in selected) {
            if (versions!!.hasUsableBackup) {
                restoredItems.add(versions)
            }
        }
        for (versions in restoredItems) {
            updateMessage("Restore " + versions!!.dbId + " JDBC Driver...")
            DriverCatalog.restoreBackup(versions)
        }
        return super.loadItems()
    }
}
