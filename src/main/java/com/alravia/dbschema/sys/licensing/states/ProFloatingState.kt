/*
 * Represents an active floating license tied to a session id, carrying the state to return to when
 * the session ends. Switching to a fixed or floating license, dropping to the no-license floating
 * state, or restoring all pass that saved state along instead of this instance. As a result, the
 * chain of saved states does not grow.
 */
package com.alravia.dbschema.sys.licensing.states

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import unnamed.LicenseContext

@Serializable
@SerialName("ProFloatingState")
class ProFloatingState(val sessionId: String, internal val stateAfterUnregister: LicenseState): LicenseState() {

    companion object {}

    override fun isActive() = true

    override fun activatePro(context: LicenseContext, licenseKey: String) {
        context.currentState = ProState(licenseKey, stateAfterUnregister)
    }

    override fun activateProFloating(context: LicenseContext, sessionId: String) {
        context.currentState = ProFloatingState(sessionId, stateAfterUnregister)
    }

    override fun activateNoLicense(context: LicenseContext, reason: NoLicenseFloatingStateReason) {
        // The reason is kept for the no-license state to report. stateAfterUnregister passes
        // through so that a later Pro activation or restore starts from the same saved state.
        context.currentState = NoLicenseFloatingState(reason, stateAfterUnregister)
    }

    override fun restoreState(context: LicenseContext) {
        context.currentState = stateAfterUnregister
    }

    override fun toString() = "ProFloatingState(sessionId='$sessionId', stateAfterUnregister=$stateAfterUnregister)"

    /**
     * Equality and hashCode both cover the session id and the saved state, combined with the usual
     * 31 multiplier.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other ) return true

        if (other !is ProFloatingState) return false

        if (sessionId != other.sessionId ) return false
        if (stateAfterUnregister != other.stateAfterUnregister ) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + stateAfterUnregister.hashCode()
        return result
    }

}
