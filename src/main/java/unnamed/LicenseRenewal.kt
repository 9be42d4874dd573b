/*
 * Renews the license, as the scheduler does for account registration, by branching on the
 * machine's current state. Community, expired and trial states are left alone. Pro and no-license
 * floating states always request a license, and a pro floating state requests one only when its
 * session is no longer active. The fetch response then drives the machine: a regular license
 * registers its key, a floating response leases its loan id, and any of the three error responses
 * downgrades a pro or pro floating state.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.ErrorFlsFullResponse
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.ErrorNoLicenseAvailableResponse
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.ErrorRegularLicenseTooManyActivations
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.FloatingLicenseResponse
import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.RegularLicenseResponse
import com.alravia.dbschema.sys.licensing.states.CommunityEvaluableState
import com.alravia.dbschema.sys.licensing.states.CommunityState
import com.alravia.dbschema.sys.licensing.states.ExpiredState
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingState
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingStateReason
import com.alravia.dbschema.sys.licensing.states.ProFloatingState
import com.alravia.dbschema.sys.licensing.states.ProState
import com.alravia.dbschema.sys.licensing.states.TrialState

class LicenseRenewal(
    private val machine: LicenseStateMachine,
    private val modeProvider: RegistrationPreferences,
    private val licenseClient: LicenseFetcher,
    private val floatingChecker: SessionStatusChecker,
) {
    fun renewLicense() {
        when (val state = machine.state) {
            is CommunityEvaluableState,
            is CommunityState,
            is ExpiredState,
            is TrialState -> {
            }
            is NoLicenseFloatingState,
            is ProState -> {
                requestLicense()
            }
            is ProFloatingState -> {
                // The state's session id is parsed as the FLS loan id; a non-numeric id throws
                // before any request is made.
                if (!floatingChecker.isActive(flsLoanId(state), modeProvider.getCompanyName())) {
                    requestLicense()
                }
            }
        }
    }

    private fun requestLicense() {
        // Company name and license key are read from preferences on each call, so changed
        // preferences take effect on the next renewal.
        val response = licenseClient.fetch(modeProvider.getCompanyName(), modeProvider.getLicenseKey())
        when (response) {
            is ErrorNoLicenseAvailableResponse,
            is ErrorRegularLicenseTooManyActivations,
            is ErrorFlsFullResponse -> handleNoLicense()
            is RegularLicenseResponse -> machine.licenseRegistered2(response.licenseKeyText)
            is FloatingLicenseResponse -> machine.floatingLicenseLeased2(response.flsLoanId.toString())
        }
    }

    private fun handleNoLicense() {
        // States without a license stay unchanged. A keyed pro license is unregistered, and a
        // floating one moves to a no-license floating state with reason NO_LICENSE_AVAILABLE.
        when (val state = machine.state) {
            is CommunityEvaluableState,
            is CommunityState,
            is ExpiredState,
            is NoLicenseFloatingState,
            is TrialState -> {
            }
            is ProState -> {
                machine.unregister2()
            }
            is ProFloatingState -> {
                machine.floatingLicenseLost2(NoLicenseFloatingStateReason.NO_LICENSE_AVAILABLE)
            }
        }
    }

    private fun flsLoanId(state: ProFloatingState): Long {
        // For example, sessionId "42" gives 42L, while "abc" makes error() throw
        // IllegalStateException, which propagates out of renewLicense.
        return state.sessionId.toLongOrNull()
            ?: error("invalid sessionId [${state.sessionId}] for retrieving flsLoanId; expected a Long value")
    }
}
