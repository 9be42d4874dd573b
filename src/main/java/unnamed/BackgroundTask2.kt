/*
 * After the save, builds a task for the controller's target and passes it to the parent pane's
 * runTaskIfChanged.
 */
package unnamed

internal class BackgroundTask2
(val owner: CellEditController, p: ExportFormat)
    : FileSaveAction(owner.view.workspace, owner.updateHandler(), p) {
    override fun afterSave() {
        val task = owner.view.createTask(owner.target(), owner)
        owner.view.parentPane.runTaskIfChanged(task)
    }
}
