package unnamed

import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingStateReason
import com.alravia.dbschema.sys.licensing.states.ProFloatingState

/**
 * Handles lifecycle events for floating (concurrent) licenses.
 *
 * Dispatches on the registration [LicenseMode]:
 *
 *   mode = ACCOUNT              → releases via [SessionReleaser]
 *   mode = ON_PREMISE_FLS       → unbinds via [FlsClient]
 *   mode = LICENSE_KEY / NONE   → no-op
 */
class FloatingLicenseManager(
    private val licenseStore: LicenseStateMachine,
    private val settings: RegistrationPreferences,
    private val releaser: SessionReleaser,
    private val flsClient: FlsClient,
) {

    /**
     * Releases a held floating license and passes [failure] to the license state.
     */
    fun onNoLicense(failure: NoLicenseFloatingStateReason) {
        val currentState = licenseStore.state
        // Without a held floating license there is nothing to release, and the state is left
        // unchanged.
        if (currentState !is ProFloatingState) return

        // The stored registration method, not the state, picks the release path. ACCOUNT needs a
        // numeric session id, while FLS takes the id as text.
        when (settings.getRegistrationMethod()) {
            LicenseMode.ACCOUNT -> releaseSession(parseSessionId(currentState))
            LicenseMode.ON_PREMISE_FLS -> releaseFls(currentState.sessionId)
            LicenseMode.LICENSE_KEY,
            LicenseMode.NONE -> { /* nothing */ }
        }
        // Runs after every release path, but if a release call throws, the state is not updated.
        licenseStore.floatingLicenseLost2(failure)
    }

    private fun releaseSession(sessionId: Long) {
        releaser.release(sessionId, apiKey = settings.getCompanyName())
    }

    private fun releaseFls(sessionId: String) {
        flsClient.unbindSession(settings.getServerUrl(), sessionId)
    }

    private fun parseSessionId(state: ProFloatingState): Long {
        // An ACCOUNT state must hold a numeric id. Anything else throws IllegalStateException
        // before any request is sent.
        return state.sessionId.toLongOrNull()
            ?: error("Invalid session ID in ACCOUNT ProFloatingState [${state.sessionId}]")
    }
}
