/*
 * Renews the stored license when the renewal checker says it is due. The current key is resolved,
 * and the key is sent together with its resolved license to the renewal client. The returned text
 * is registered with the state machine only if it is framed by the markers; otherwise it is just
 * logged. A state without key text is logged and left unchanged.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.LicenseState
import org.apache.logging.log4j.LogManager

class LicenseRenewer(
    private val licenseStore: LicenseStateMachine,
    private val keyParser: ResolverRouter,
    private val licenseEncoder: RenewedLicenseClient,
    private val renewalChecker: LicenseRenewalChecker
) {
    fun renewLicense() {
        val state = licenseStore.state

        if (!renewalChecker.isRenewalDue(state)) return
        val key = licenseKeyOf(state)
        if (key == null) {
            logger.warn { noKeyTextMessage(state) }
            return
        }

        val result = decodeLicense(key)
        if (isWrappedLicense(result))
            licenseStore.licenseRegistered2(result)
        else
            logger.warn { invalidLicenseMessage(result) }
    }

    private fun decodeLicense(originalKey: String): String {
        val license = keyParser.resolve(originalKey)
        return licenseEncoder.renew(originalKey, license)
    }

    // a valid license text is framed by "###" markers
    private fun isWrappedLicense(s: String) = s.startsWith("###") && s.endsWith("###")

    companion object {
        private fun noKeyTextMessage(state: LicenseState): String
            = "no license key text found, cannot renew license; state=" + state

        private fun invalidLicenseMessage(license: String): String =
            "got invalid license from the server [" + license + "]"

        // The logger is named after the outer class by dropping the $Companion suffix from the
        // companion's class name.
        private val logger = LogWrapper(LogManager.getLogger(LicenseRenewer.Companion::class.java.name.replace("\$Companion", "")))
    }
}
