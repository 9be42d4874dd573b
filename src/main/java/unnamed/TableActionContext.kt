package unnamed

/** The rows of a data browser, as saved to a file: its columns and the rows shown. */
class TableActionContext(private val panel: RecordPanel) : TableView2 {
    override fun submit(request: ExportRequest) {
        val result = panel.getTableView().model.result()
        request.write(result.properties.map { it.name }, result.rows().filterIsInstance<List<Any?>>())
    }
}
