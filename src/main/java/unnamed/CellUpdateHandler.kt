package unnamed

class CellUpdateHandler(private val owner: CellEditController) : CellEditAction(owner) {
    override fun confirmUpdate(list: List<CellEdit?>, text: Any?): Boolean {
        val cellDescriptor: String
        val confirmString: String
        // Three edits give "3 cells "; one edit or an empty list gives "cell".
        val value = if (list.size > 1) list.size.toString() + " cells " else "cell"
        cellDescriptor = value
        // Short preview of the new value for the confirmation dialog
        val tmp3 = text?.toString()?.sanitize(true)?.ellipsize(40) ?: "NULL"
        confirmString = "Update $cellDescriptor to\n'$tmp3' ?"
        val bundle = owner.bundle

        // Edits are applied and a new task is built only on confirmation; otherwise false is
        // returned with nothing applied.
        if (bundle.confirm(owner.view.scene, owner.bundle.getString("confirmUpdates.header"), confirmString, "confirmUpdates")) {
            owner.updateHandler().confirmUpdate(list, text)
            owner.bundle.runTaskIfChanged(owner.view.createTask(owner.target(), owner))
            return true
        }
        return false
    }
}
