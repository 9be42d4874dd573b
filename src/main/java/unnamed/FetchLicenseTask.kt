/*
 * Fetches the license for this device in the background, using the stored account API key and
 * profile id, then applies the result on the JavaFX thread. A regular key or floating loan is
 * registered with the license holder, while the known error replies are only shown. The dialog is
 * refreshed and closed after any handled reply, but stays open when the request itself throws.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.ErrorFlsFullResponse
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.ErrorNoLicenseAvailableResponse
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.ErrorRegularLicenseTooManyActivations
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.FloatingLicenseResponse
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.GetLicenseResponse
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.RegularLicenseResponse

import javafx.concurrent.Task

class FetchLicenseTask(private val dialog: LicenseRegistrationDialog) : Task<GetLicenseResponse>() {

    override fun call(): GetLicenseResponse {
        return fetchLicense()
    }


    private fun fetchLicense(): GetLicenseResponse {
        updateMessage(dialog.rx.text("contactingServer.text"))
        val dbsAccountApiKey = LicenseSettings.dbsAccountApiKey.getValue()
        // With no stored key the task stops with IllegalStateException, so failed runs instead of
        // succeeded.
        checkNotNull(dbsAccountApiKey) { "API token is null" }
        return LicenseServices.deviceCheck.fetch(
            dbsAccountApiKey,
            LicenseSettings.profileId.getRequiredValue()
        )
    }

    override fun succeeded() {
        // Regular and floating responses register a license; the three error kinds are only
        // reported to the user.
        when (val response: GetLicenseResponse = value) {
            is RegularLicenseResponse -> {
                LicenseInfo.getLicenseHolder().licenseRegistered2(response.licenseKeyText)
            }

            is FloatingLicenseResponse -> {
                // The floating loan id is passed on as text.
                LicenseInfo.getLicenseHolder().floatingLicenseLeased2(response.flsLoanId.toString())
            }

            is ErrorRegularLicenseTooManyActivations, is ErrorFlsFullResponse, is ErrorNoLicenseAvailableResponse -> {
                dialog.rx.showError(dialog.dialogPane.scene, response.toString())
            }
        }
        LicenseRegistrationDialog.refresh(dialog)
        dialog.close()
    }

    override fun failed() {
        // Unlike success, this path logs and shows the error but leaves the dialog open.
        LicenseRegistrationDialog.logger.d(exception) { failureMessage() }
        dialog.rx.showError(
            LicenseRegistrationDialog.getScene2(dialog),
            exception
        )
    }

    private fun failureMessage(): String {
        return "Failed to get license"
    }
}
