package unnamed

/** What rows can be saved to a file from. */
interface TableView2 {
    fun submit(request: ExportRequest)
}
