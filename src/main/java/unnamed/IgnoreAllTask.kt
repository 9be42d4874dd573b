/*
 * Task that marks every table row with a newer server version as ignored through the dialog,
 * reporting each as a task message. It then reloads the driver list through the base task.
 */
package unnamed

internal class IgnoreAllTask(private val owner2: UpdateDialog) : DriverTask(owner2) {
    override fun loadItems(): List<DriverVersions> {
        val selected = owner2.table.items
        val ignoredItems: MutableList<DriverVersions> = ArrayList()
        for (versions in selected) {
            if (versions.hasNewerServerVersion) {
                ignoredItems.add(versions)
            }
        }
        for (versions in ignoredItems) {
            updateMessage("Ignore " + versions.dbId.toString() + "...")
            owner2.ignoreVersion(versions)
        }
        return super.loadItems()
    }
}
