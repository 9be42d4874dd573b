/*
 * Background task that downloads a new driver for every table row whose server version is newer,
 * reporting each as a task message. It then reloads the driver list through the base task.
 */
package unnamed

internal class DownloadDriversTask(owner: UpdateDialog) : DriverTask(owner) {
    override fun loadItems(): List<DriverVersions> {
        val selected = owner.table.items
        val updatedItems: MutableList<DriverVersions> = ArrayList()
        for (versions in selected) {
            if (versions.hasNewerServerVersion) {
                updatedItems.add(versions)
            }
        }
        for (versions in updatedItems) {
            updateMessage("Download " + versions.dbId + " JDBC Driver...")
            DriverCatalog.updateDriver(versions)
        }
        return super.loadItems()
    }
}
