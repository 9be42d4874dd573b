/*
 * Shows a confirmation dialog with an unregister and a cancel button. The unregister action
 * reports the no-license state to the sync service, unregisters the license holder and clears the
 * stored license settings. If the license read beforehand was activated, it returns a
 * DeactivationTask whose callbacks notify or report the error and close the dialog; otherwise it
 * notifies and closes at once.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.DeactivationResponse
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingStateReason

import isLicensed
import javafx.concurrent.Task
import javafx.scene.Node
import javafx.scene.Scene

import org.apache.logging.log4j.LogManager

class UnregisterDialog(scene: Scene) :
    BaseDialog(scene.window) {
    override fun createContentPane(): Node {
        return rx.label("content")
    }

    override fun createButtons() {
        addActionButton("unregister")
        addCancelButton()
    }

    @ActionBinding
    fun unregister(): Task<*>? {
        // Key and activation info are captured before the reset steps below run.
        val licenseKey = LicenseInfo.getLicenseKey()
        val activationInfo = LicenseInfo.findLicense()
        try {
            LicenseServices.sync.onNoLicense(
                NoLicenseFloatingStateReason.UNREGISTERED
            )
            LicenseInfo.getLicenseHolder().unregister2()
            LicenseSettings.registrationMethod.setValue("NONE")
        } catch (e: Exception) {
            // A failure here is only logged; clearing settings and the deactivation check still go
            // ahead.
            logger.d(e) { unregisterFailureMessage() }
        }

        clearLicenseState()
        if (licenseKey != null && activationInfo != null && activationInfo.isLicensed) {
            // The notification and close are left to the task's callbacks.
            return DeactivationTask(
                licenseKey,
                activationInfo,
                { response: DeactivationResponse -> handleDeactivated(this, response) },
                { error: Throwable -> handleDeactivationFailure(this, error) }
            )
        } else {
            rx.showNotification(sceneOf(this), "detabulareDone")
            close()
        }

        return null
    }

    private fun clearLicenseState() {
        // Repeats the reset so it also happens when the try block failed before reaching it.
        LicenseSettings.registrationMethod.setValue("NONE")
        LicenseSettings.dbsAccountApiKey.clear()
        LicenseSettings.email.clear()
        LicenseSettings.flsHost.clear()
        LicenseSettings.flsPort.clear()
    }

    override fun apply(): DialogResult {
        return DialogResult.CLOSE
    }

    companion object {
        private val logger: LogWrapper = LogWrapper(
            LogManager.getLogger(javaClass.name.replace("\$Companion", ""))
        )

        private fun handleDeactivated(dialog: UnregisterDialog, response: DeactivationResponse) {
            dialog.rx.showNotification(sceneOf(dialog), "detabulareDone")
            dialog.close()
        }

        private fun handleDeactivationFailure(dialog: UnregisterDialog, e: Throwable) {
            logger.d(e) { deactivationFailureMessage() }
            dialog.rx.showError(sceneOf(dialog), "detabulareDoneFailedDeactivation", e)
            // The dialog closes even when remote deactivation fails, after the error is shown.
            dialog.close()
        }


        private fun deactivationFailureMessage(): String {
            return "failed to deactivate"
        }

        private fun unregisterFailureMessage(): String {
            return "Error unregistering floating license"
        }
    }
}
