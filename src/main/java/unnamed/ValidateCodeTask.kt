/*
 * Exchanges the login request id and the user's validation code for an account API key in the
 * background. On an authenticated reply it stores the key and sets the registration method to
 * ACCOUNT, then success starts the dialog's license download. An unauthenticated reply becomes a
 * RuntimeException with a localized message, which failed logs and shows.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.poll.AuthenticatedGetApiKeyResponse
import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.poll.UnauthenticatedGetApiKeyResponse

import javafx.concurrent.Task

class ValidateCodeTask(
    private val dialog: LicenseRegistrationDialog,
    private val requestId: Long?,
    private val code: String
) : Task<Unit>() {

    override fun call() {
        validateCode()
    }

    private fun validateCode() {
        updateMessage(dialog.rx.text("validatingCode.text"))
        val authClient = LicenseServices.renewal

        // A null request id throws NullPointerException here, which also ends in failed.
        val response = authClient.getApiKey(requestId!!, code)
        when (response) {
            is UnauthenticatedGetApiKeyResponse ->
                throw RuntimeException(dialog.rx.text("validateCode.invalidCode.text"))

            is AuthenticatedGetApiKeyResponse -> {
                LicenseSettings
                    .registrationMethod
                    .setValue("ACCOUNT")
                LicenseSettings
                    .dbsAccountApiKey
                    .setValue(response.apiKey)
            }
        }
    }

    override fun succeeded() {
        // The download starts only after both settings are saved.
        dialog.rx.runTask(dialog.downloadLicense())
    }

    override fun failed() {
        LicenseRegistrationDialog.logger.d(exception) { failureMessage() }
        dialog.rx.showError(
            LicenseRegistrationDialog.getScene2(dialog),
            exception
        )
    }

    private fun failureMessage(): String {
        return "Confirming validation code failed"
    }
}
