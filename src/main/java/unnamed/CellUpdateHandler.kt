/*
 * Asks the user to confirm a cell update. On approval, it forwards the edits to the controller's
 * update handler, then submits a task for the target through the bundle and returns true.
 */
package unnamed

class CellUpdateHandler(private val owner: CellEditController) : CellEditAction(owner) {
    override fun confirmUpdate(list: List<CellEdit?>, text: Any?): Boolean {
        // A list of three edits gives "3 cells ", while one edit or an empty list gives "cell".
        val cellDescriptor = if (list.size > 1) list.size.toString() + " cells " else "cell"
        // Short preview of the new value for the confirmation dialog
        val preview = text?.toString()?.sanitize(true)?.ellipsize(40) ?: "NULL"
        val confirmString = "Update $cellDescriptor to\n'$preview' ?"

        if (owner.bundle.confirm(owner.view.scene, owner.bundle.getString("confirmUpdates.header"), confirmString, "confirmUpdates")) {
            owner.updateHandler().confirmUpdate(list, text)
            owner.bundle.runTaskIfChanged(owner.view.createTask(owner.target(), owner))
            return true
        }
        return false
    }
}
