/*
 * Represents a floating license that could not obtain a session, recording the reason and the
 * state to fall back to. It is inactive, and its activations and restore all reuse that fall-back
 * state. The secondary constructor rebuilds an instance from decoded fields plus a bitmask of
 * which fields were present. For example, seen 1 (reason only) gives 1 and 3 = 1, not 3, so it
 * throws a missing-field exception, while seen 3 passes. writeSelf writes both fields through lazy
 * serializers indexed in the same order as the bitmask bits.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.dbschema.sys.licensing.states

import kotlinx.serialization.SerialName
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.NoLicenseFloatingStateCompanion
import unnamed.NoLicenseFloatingStateSerializer
import unnamed.LicenseContext

@Serializable
@SerialName("NoLicenseFloatingState")
class NoLicenseFloatingState(private val reason: NoLicenseFloatingStateReason, private val stateAfterUnregister: LicenseState) : LicenseState() {

    /** Used by the serializer: [seen] has bit 0 for reason and bit 1 for stateAfterUnregister. */
    constructor(seen: Int, reason: NoLicenseFloatingStateReason?, stateAfterUnregister: LicenseState?, marker: SerializationConstructorMarker?) : this(
        reason.also { if (seen and 3 != 3) throwMissingFieldException(seen, 3, NoLicenseFloatingStateSerializer.descriptor) }!!,
        stateAfterUnregister!!
    )

    companion object {
        // Index 0 resolves the reason serializer and index 1 the license state serializer. Both
        // are lazy, so each is created on first use and shared by getSerializers and writeSelf.
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(NoLicenseFloatingStateReason.getSerializerLazy(), LicenseState.getSerializerLazy())

        fun getSerializers(): Array<Lazy<KSerializer<*>>> = serializers

        // Delegates to a separate companion object's serializer rather than building one here.
        fun serializer(): KSerializer<NoLicenseFloatingState> = NoLicenseFloatingStateCompanion.serializer()

        // The casts restore the element types that the star-projected array loses. They hold only
        // while the array order matches the element indices.
        @Suppress("UNCHECKED_CAST")
        fun writeSelf(self: NoLicenseFloatingState, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeSerializableElement(descriptor, 0, serializers[0].value as KSerializer<NoLicenseFloatingStateReason>, self.reason)
            output.encodeSerializableElement(descriptor, 1, serializers[1].value as KSerializer<LicenseState>, self.stateAfterUnregister)
        }
    }

    override fun isActive() = false

    override fun activatePro(context: LicenseContext, licenseKey: String) {
        // This state passes on its saved state rather than itself, so a later restore skips the
        // failed floating attempt.
        context.currentState = ProState(licenseKey, stateAfterUnregister)
    }

    override fun activateProFloating(context: LicenseContext, sessionId: String) {
        context.currentState = ProFloatingState(sessionId, stateAfterUnregister)
    }

    override fun restoreState(context: LicenseContext) {
        context.currentState = stateAfterUnregister
    }

    override fun toString() = "NoLicenseFloatingState(reason='$reason', stateAfterUnregister=$stateAfterUnregister)"

    override fun equals( other: Any? ): Boolean  {
        if (this === other) return true
        return other?.javaClass === javaClass
    }

    override fun hashCode() = 31
}
