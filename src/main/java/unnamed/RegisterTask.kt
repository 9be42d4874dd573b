/*
 * Refreshes the license heartbeat in the background; success notifies, refreshes and closes the
 * dialog, failure shows the error and leaves it open.
 */
package unnamed

import javafx.concurrent.Task

class RegisterTask(private val dialog: LicenseRegistrationDialog) : Task<Unit>() {

    override fun call() {
        register()
    }

    private fun register() {
        LicenseServices.heartbeat.refresh()
    }

    override fun succeeded() {
        dialog.rx.showNotification(dialog.dialogPane.scene, "registrationSucceed")
        LicenseRegistrationDialog.refresh(dialog)
        dialog.close()
    }

    override fun failed() {
        super.failed()
        dialog.rx.showError(
            sceneOf(dialog),
            exception
        )
    }
}
