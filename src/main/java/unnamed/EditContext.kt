package unnamed

/** Where the grid's commands work: the rows with their unsaved changes, and the pane showing them. */
interface EditContext {
    fun getModel(): BrowseData

    fun getPane(): RecordPanel
}
