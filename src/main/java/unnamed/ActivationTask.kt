/*
 * Runs a license activation as a ServiceTask that is given success and failure callbacks. call
 * delegates to activate, which posts a localized progress message and then passes the key,
 * product, user and machine id to LicenseActivationClient.activate, returning its response.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationResponse

class ActivationTask constructor(
    private val licenseKey: String,
    private val product: License,
    private val user: String,
    private val machineId: String,
    onSucceeded: (ActivationResponse) -> Unit,
    onFailed: (Throwable) -> Unit,
) : ServiceTask<ActivationResponse>(onSucceeded, onFailed) {
    private val localizer: MessageBundle = MessageBundle(ActivationTask::class, this)

    protected fun activate(): ActivationResponse {
        // The progress text is set before the client call, so it is already in place while the
        // activation request runs.
        updateMessage(localizer.getString("validating.text"))
        return LicenseActivationClient
            .activate(this.licenseKey, this.product, this.user, this.machineId)
    }

    @Throws(Exception::class)
    override fun call(): ActivationResponse {
        return activate()
    }
}
