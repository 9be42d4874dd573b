/*
 * Throttles license checks to at most one per interval, then dispatches the due check to the
 * checker that matches the current registration method. The last-run time lives in an atomic
 * shared by all callers, so concurrent callers compete for a single run.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLong

class LicenseCheckScheduler(
    private val clock: TimeSource,
    private val intervalMillis: Long,
    private val modeProvider: RegistrationPreferences,
    private val licenseKeyCheck: LicenseRenewer,
    private val accountCheck: LicenseRenewal,
    private val onPremiseCheck: FloatingLicenseHeartbeat,
) {
    private val lastCheckTime = AtomicLong(0)

    // Runs the check for the current registration method at most once per interval.
    fun checkIfDue() {
        val now = clock.getTimeMillis()
        val last = lastCheckTime.get()
        if (now - last < intervalMillis) {
            return
        }
        // Stamps the time before the check runs; if another caller moved it since the read, this
        // one skips, so a failing check still waits a full interval.
        if (!lastCheckTime.compareAndSet(last, now)) {
            return
        }
        when (modeProvider.getRegistrationMethod()) {
            RegistrationMethod.NONE -> {}
            RegistrationMethod.LICENSE_KEY -> licenseKeyCheck.renewLicense()
            RegistrationMethod.ACCOUNT -> accountCheck.renewLicense()
            RegistrationMethod.ON_PREMISE_FLS -> onPremiseCheck.refresh()
        }
    }
}
