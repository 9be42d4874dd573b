/*
 * Downloads and stages each selected driver that has a newer server version, updating the progress
 * message per driver, then loads items as the parent does.
 */
package unnamed

class DriverDownloadTask2(private val pane: UpdateDialog) : DriverTask(pane) {
    override fun loadItems(): List<DriverVersions> {
        pane.table.selectionModel.selectedItems.filter { it.hasNewerServerVersion }.forEach {
            updateMessage("Download ${it.dbId} JDBC Driver...")
            DriverCatalog.updateDriver(it)
        }
        return super.loadItems()
    }
}
