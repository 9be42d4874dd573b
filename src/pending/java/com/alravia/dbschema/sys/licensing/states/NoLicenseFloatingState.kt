package com.alravia.dbschema.sys.licensing.states

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import unnamed.LicenseContext

@Serializable
@SerialName("NoLicenseFloatingState")
class NoLicenseFloatingState(private val reason: NoLicenseFloatingStateReason, private val stateAfterUnregister: LicenseState) : LicenseState() {

    override fun isActive() = false

    /**
     * Reuses the saved state rather than this one, so a later restore skips the no-license
     * interval.
     */
    override fun activatePro(context: LicenseContext, licenseKey: String) {
        context.currentState = ProState(licenseKey, stateAfterUnregister)
    }

    override fun activateProFloating(context: LicenseContext, sessionId: String) {
        context.currentState = ProFloatingState(sessionId, stateAfterUnregister)
    }

    override fun restoreState(context: LicenseContext) {
        context.currentState = stateAfterUnregister
    }

    override fun toString() = "NoLicenseFloatingState(reason='$reason', stateAfterUnregister=$stateAfterUnregister)"

    /**
     * Equality ignores reason and saved state: all instances compare equal, matching the constant
     * hash.
     */
    override fun equals( other: Any? ): Boolean  {
        if (this === other) return true
        return other?.javaClass === javaClass
    }

    override fun hashCode() = 31
}
