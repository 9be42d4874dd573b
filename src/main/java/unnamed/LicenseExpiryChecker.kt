/*
 * Compares the current time from the injected TimeSource with the active licence state's expiry
 * and fires the matching transition on the LicenseStateMachine. Community and trial states carry
 * their own expiration timestamps. A pro state's key is resolved through ResolverRouter and judged
 * by LicenseExpiryChecker2.isUsable. The remaining listed states are left unchanged.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.CommunityState
import com.alravia.dbschema.sys.licensing.states.ProState
import com.alravia.dbschema.sys.licensing.states.TrialState
import com.alravia.dbschema.sys.licensing.states.CommunityEvaluableState
import com.alravia.dbschema.sys.licensing.states.ExpiredState
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingState
import com.alravia.dbschema.sys.licensing.states.ProFloatingState

class LicenseExpiryChecker(
    private val licenseManager: LicenseStateMachine,
    private val clock: TimeSource,
    private val licenseParser: ResolverRouter,
    private val licenseDates: LicenseExpiryChecker2) {

    fun check() {
        val nowDate = DateUtil.toLocalDateTime(clock.getTimeMillis())

        when(val state = licenseManager.state) {
            is CommunityState -> {
                // isAfter is strict, so a check at exactly the expiration moment changes nothing.
                if (nowDate.isAfter(state.expirationTimestamp)) {
                    licenseManager.evaluationEnabled2()
                }
            }
            is TrialState -> {
                if (nowDate.isAfter(state.expirationTimestamp)) {
                    licenseManager.trialExpired2()
                }
            }
            is ProState -> {
                // The key is resolved again on every check, and only an unusable licence triggers
                // licenseExpired2.
                val license = licenseParser.resolve(state.licenseKey)
                if (!licenseDates.isUsable(license)) {
                    licenseManager.licenseExpired2()
                }
            }
            is CommunityEvaluableState,
            is ExpiredState,
            is NoLicenseFloatingState,
            is ProFloatingState -> {
            }
        }
    }
}
