/*
 * An inactive license state with no fields, from which a trial or a Pro activation can start. Each
 * transition replaces the context's current state, and the Pro states keep this instance as the
 * state to restore later.
 */
package com.alravia.dbschema.sys.licensing.states

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import unnamed.LicenseContext

@Serializable
@SerialName("CommunityEvaluableState")
class CommunityEvaluableState: LicenseState() {

    companion object {
        /** No fields: nothing to write. */
        fun writeSelf(self: CommunityEvaluableState, output: CompositeEncoder, descriptor: SerialDescriptor) {}
    }

    override fun isActive() = false

    override fun startTrial(context: LicenseContext) {
        // The trial starts at the context's current UTC time, so its 15-day window runs from this
        // call.
        context.currentState = TrialState( context.currentUtcTime()  )
    }

    override fun activatePro(context: LicenseContext, licenseKey: String) {
        context.currentState = ProState(licenseKey, this)
    }

    override fun activateProFloating(context: LicenseContext, sessionId: String) {
        context.currentState = ProFloatingState(sessionId, this)
    }

    override fun toString() = "CommunityEvaluableState()"

    /**
     * With no fields, any two instances are equal, so only the class is compared and hashCode
     * returns a constant.
     */
    override fun equals( other: Any? ): Boolean {
        if (this === other) return true
        return other?.javaClass === javaClass
    }

    override fun hashCode(): Int {
        return 31
    }

}
