/*
 * Holds a community license that began at a stored start time. From here the context can move to
 * the evaluable community state or to a Pro state. The start time is the only serialized field,
 * and the expiration is derived from it each time an instance is built.
 */
package com.alravia.dbschema.sys.licensing.states

import java.time.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import unnamed.LicenseContext
import LocalDateTimeSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

@Serializable
@SerialName("CommunityState")
class CommunityState( @Serializable(LocalDateTimeSerializer::class) private val startTimestamp: LocalDateTime ) : LicenseState() {

    companion object {
        /**
         * Writes the start time as element 0, using the same LocalDateTimeSerializer that the
         * constructor parameter is annotated with.
         */
        fun writeSelf(self: CommunityState, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeSerializableElement(descriptor, 0, LocalDateTimeSerializer, self.startTimestamp)
        }
    }

    /**
     * Not serialized; it is recomputed from startTimestamp, so a deserialized state gets the same
     * value. plusMonths clamps the day, so a start on the 31st lands on the 30th when the target
     * month has 30 days.
     */
    @Transient
    val expirationTimestamp: LocalDateTime = startTimestamp.plusMonths(3)

    override fun isActive() = false

    override fun moveToEvaluable(context: LicenseContext) {
        context.currentState = CommunityEvaluableState()
    }

    override fun activatePro(context: LicenseContext, licenseKey: String) {
        // Keeps this instance, so restoreState on the Pro state returns to this community period
        // with its original start time.
        context.currentState = ProState(licenseKey, this)
    }

    override fun activateProFloating(context: LicenseContext, sessionId: String) {
        context.currentState = ProFloatingState(sessionId, this)
    }

    override fun toString() = "CommunityState(startTimestampUtc='$startTimestamp')"

    /**
     * Equality and hashCode use only startTimestamp, which is also the only serialized field.
     */
    override fun equals( other: Any? ): Boolean {
        if (this === other ) return true

        if (other !is CommunityState) return false

        if (startTimestamp != other.startTimestamp) return false

        return true
    }

    override fun hashCode(): Int {
        return startTimestamp.hashCode()
    }
}
