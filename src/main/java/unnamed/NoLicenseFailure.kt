/*
 * Activation result for a missing license, holding an optional message.
 */
package unnamed

data class NoLicenseFailure(val message: String?) : ActivationResult {
    override fun toString(): String = "FailureNoLicenseAvailable(message=$message)"
}
