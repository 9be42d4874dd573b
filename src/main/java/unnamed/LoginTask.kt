/*
 * Sends the credentials to the account authorization service in the background and returns the
 * request id from a successful reply. On success it prompts for a validation code and starts
 * ValidateCodeTask with that id and code. An error reply is turned into a RuntimeException, so it
 * reaches failed, which logs it and shows it in the dialog.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.AppAuthResponse
import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.ErrorAppAuthResponse
import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.SuccessAppAuthResponse

import javafx.concurrent.Task
import javafx.scene.control.TextInputDialog

class LoginTask(dialog: LicenseRegistrationDialog, credentials: String) : Task<Long?>() {
    private val dialog: LicenseRegistrationDialog = dialog
    private val credentials: String = credentials

    override fun call(): Long? {
        return login()
    }

    private fun login(): Long? {
        updateMessage(dialog.rx.text("contactingServer.text"))
        // The when yields the request id; the error branch never returns.
        return when (val response1: AppAuthResponse = LicenseServices.renewal.appAuth(credentials)) {
            is ErrorAppAuthResponse -> {
                throw RuntimeException(response1.message)
            }

            is SuccessAppAuthResponse -> {
                response1.id
            }
        }
    }

    override fun succeeded() {
        val requestId = get()
        // The prompt is owned by the dialog's window and blocks until closed; cancelling gives
        // null, and entered text is trimmed.
        val code: String? = TextInputDialog().apply { initOwner(dialog.dialogPane.scene.window); headerText = dialog.rx.text("validationCode") }.showAndWait().orElse(null)?.trim()
        // Validation starts only when the user confirmed the prompt.
        if (code != null) dialog.rx.runTask(ValidateCodeTask(dialog, requestId, code))
    }

    override fun failed() {
        LicenseRegistrationDialog.logger.d(exception) { failureMessage() }
        dialog.rx.showError(
            LicenseRegistrationDialog.getScene2(dialog),
            exception
        )
    }

    private fun failureMessage(): String {
        return "Login failed in DbSchema Account"
    }
}
