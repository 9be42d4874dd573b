/*
 * Runs a license deactivation as a ServiceTask that is given success and failure callbacks. call
 * delegates to deactivate, which posts a progress message and then asks LicenseActivationClient to
 * deactivate the key and product for the stored profile id.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.DeactivationResponse

class DeactivationTask constructor(
    private val licenseKey: String,
    private val product: License,
    onSucceeded: (DeactivationResponse) -> Unit,
    onFailed: (Throwable) -> Unit,
) : ServiceTask<DeactivationResponse>(onSucceeded, onFailed) {
    private val localizer: MessageBundle = MessageBundle(DeactivationTask::class, this)

    protected fun deactivate(): DeactivationResponse {
        updateMessage(localizer.getString("validating.text"))
        // Unlike activation, the third argument is not a constructor parameter; it is read here
        // from the shared LicenseSettings profile id, at the time the task runs.
        val activeKey = LicenseSettings.instance.profileId.getRequiredValue()
        return LicenseActivationClient
            .deactivate(this.licenseKey, this.product, activeKey)
    }

    @Throws(Exception::class)
    override fun call(): DeactivationResponse {
        return deactivate()
    }
}
