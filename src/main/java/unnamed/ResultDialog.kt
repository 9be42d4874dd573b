/*
 * Extends BaseDialog with a check that shows the dialog and reports whether it ended on a button
 * whose data is OK_DONE. The four constructors only forward the owner and an optional modality.
 */
package unnamed

import javafx.scene.control.ButtonBar
import javafx.scene.control.ButtonType
import javafx.stage.Modality
import javafx.stage.Window

abstract class ResultDialog : BaseDialog {

    constructor(workspace: Workspace) : super(workspace)

    constructor(workspace: Workspace, modality: Modality) : super(workspace, modality)

    constructor(window: Window) : super(window)

    constructor(window: Window, modality: Modality) : super(window, modality)

    fun showDialogIsResultOkDone(): Boolean {
        showDialog()
        // A null result gives false; a non-null result is assumed to be a ButtonType.
        if (result != null) {
            val buttonType = result!! as ButtonType
            if (buttonType.buttonData == ButtonBar.ButtonData.OK_DONE) {
                return true
            }
        }
        return false
    }
}
