/*
 * Keeps a floating license alive against the license server on each refresh. If the state machine
 * already holds a ProFloatingState, its session is bound again. In any other state a new session
 * is requested and, on success, recorded as leased. Every failure first moves the state machine to
 * a lost state with a reason and then throws, so callers see the exception only after the state
 * has changed.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingStateReason
import com.alravia.dbschema.sys.licensing.states.ProFloatingState

class FloatingLicenseHeartbeat(
    private val licenseStore: LicenseStateMachine,
    private val preferences: RegistrationPreferences,
    private val licenseServerClient: FlsClient
) {
    fun refresh() {
        when (val state = licenseStore.state) {
            is ProFloatingState -> sendHeartbeat(state.sessionId)

            else -> {
                loanLicense()
            }
        }
    }
    private fun sendHeartbeat(sessionId: String) {
        try {
            licenseServerClient.bindSession(preferences.getServerUrl(), sessionId)
        } catch (e: Exception) {
            licenseStore.floatingLicenseLost2(NoLicenseFloatingStateReason.LICENSE_SERVER_DOWN)
            throw RuntimeException("failed to send heartbeat to the Floating License Server", e)
        }
    }

    private fun loanLicense() {
        val result = try {
            licenseServerClient.findSessionId(preferences.getServerUrl(), preferences.getUserName() ?: "<<No Name>>")
        } catch (e: Exception) {
            licenseStore.floatingLicenseLost2(NoLicenseFloatingStateReason.LICENSE_SERVER_DOWN)
            throw RuntimeException("failed to loan license from the Floating License Server", e)
        }

        when (result) {
            is SessionSuccess -> {
                licenseStore.floatingLicenseLeased2(result.sessionId)
            }
            is NoLicenseFailure -> {
                licenseStore.floatingLicenseLost2(NoLicenseFloatingStateReason.NO_LICENSE_AVAILABLE)
                throw RuntimeException("Could not get a floating license.\n" +  result.message)
            }
        }
    }
}
