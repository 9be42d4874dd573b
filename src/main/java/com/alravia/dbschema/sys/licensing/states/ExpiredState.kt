/*
 * Represents a Pro license whose key has expired. It reports inactive and can be reactivated with
 * a fixed key or a floating session. It can also restore the state saved before Pro was activated.
 * Both the key and that saved state are serialized, the state through a lazily created serializer.
 */
package com.alravia.dbschema.sys.licensing.states

import kotlinx.serialization.SerialName
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import unnamed.LicenseContext

@Serializable
@SerialName("ExpiredState")
class ExpiredState(val licenseKey: String, private val stateAfterUnregister: LicenseState) : LicenseState() {

    companion object {
        /** Element serializers by index; the key (index 0) is a plain string, so both entries hold the state serializer. */
        val serializers: Array<Lazy<KSerializer<LicenseState>>> = Array(2) { LicenseState.getSerializerLazy() }

        fun writeSelf(self: ExpiredState, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeStringElement(descriptor, 0, self.licenseKey)
            // Only index 1 of serializers is used here, because the key goes through
            // encodeStringElement.
            output.encodeSerializableElement(descriptor, 1, serializers[1].value, self.stateAfterUnregister)
        }
    }

    override fun isActive() = false

    override fun activatePro(context: LicenseContext, licenseKey: String) {
        // Passing this, not stateAfterUnregister, means restoring from the new Pro state comes
        // back to this expired state. A further restoreState then reaches the older saved state.
        context.currentState = ProState(licenseKey, this)
    }

    override fun activateProFloating(context: LicenseContext, sessionId: String) {
        context.currentState = ProFloatingState(sessionId, this)
    }

    override fun restoreState(context: LicenseContext) {
        context.currentState = stateAfterUnregister
    }

    /**
     * The key is shown only by its parsed id, which is null when its second dash-separated part is
     * not valid Base64.
     */
    override fun toString() = "ExpiredState(licenseKey.id='${ProState.parseLicenseId(licenseKey)}', stateAfterUnregister=$stateAfterUnregister)"

    override fun equals( other: Any? ): Boolean  {
        if (this === other) return true
        return other?.javaClass === javaClass
    }

    override fun hashCode() = 31
}
