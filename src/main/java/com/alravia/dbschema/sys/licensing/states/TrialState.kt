/*
 * Represents a trial that began at a stored UTC start and lasts 15 days. It reports active and can
 * end either in a community state or in a Pro activation that keeps this trial to restore. Only
 * the start time is serialized; the expiration is recomputed from it on construction.
 */
package com.alravia.dbschema.sys.licensing.states

import java.time.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import unnamed.LicenseContext
import LocalDateTimeSerializer

@Serializable
@SerialName("TrialState")
class TrialState( @Serializable(LocalDateTimeSerializer::class) private val startTimestamp: LocalDateTime ) : LicenseState() {

    companion object {}

    /** The stored field name of the start. */
    val startTimestampUtc: LocalDateTime get() = startTimestamp

    /**
     * Not serialized. It is 15 days after the start, so a trial started at noon on day 1 expires
     * at noon on day 16.
     */
    @Transient
    val expirationTimestamp: LocalDateTime = startTimestamp.plusDays(15)

    override fun isActive() = true

    override fun moveToCommunity(context: LicenseContext) {
        // The community period starts at the context's current time, not at the trial's start, so
        // its three months run from this call.
        context.currentState = CommunityState( context.currentUtcTime() )
    }

    override fun activatePro(context: LicenseContext, licenseKey: String) {
        // Keeps this trial, so restoring from Pro returns to it with its original start and
        // expiry.
        context.currentState = ProState(licenseKey, this)
    }

    override fun activateProFloating(context: LicenseContext, sessionId: String) {
        context.currentState = ProFloatingState(sessionId, this)
    }

    override fun toString() = "TrialState(startTimestampUtc='$startTimestamp')"

    override fun equals(other: Any?): Boolean {
        if (this === other ) return true

        if (other !is TrialState) return false

        if (startTimestamp != other.startTimestamp) return false

        return true
    }

    override fun hashCode(): Int {
        return startTimestamp.hashCode()
    }
}
