package unnamed

/** Does now what the next start would do: moves finished driver downloads into place, then reloads the list. */
internal class StartupActionsTask(owner: UpdateDialog) : DriverTask(owner) {
    override fun loadItems(): List<DriverVersions> {
        updateMessage("Install downloaded JDBC Drivers...")
        DriverDirCleaner.removeIncompleteDirs()
        return super.loadItems()
    }
}
