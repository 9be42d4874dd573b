/*
 * Represents an active Pro license given by a key, holding the state to return to on unregister.
 * The companion's parser pulls an id out of the key for display. That id is used here and by
 * ExpiredState, so toString shows it instead of the full key. Reactivation with a new key or a
 * floating session, and expiry, all carry the saved state forward, while restoreState reinstates
 * it.
 */
package com.alravia.dbschema.sys.licensing.states

import java.nio.charset.StandardCharsets
import java.util.Base64
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import unnamed.LicenseContext

@Serializable
@SerialName("ProState")
class ProState( val licenseKey: String, internal val stateAfterUnregister: LicenseState ) : LicenseState() {

    companion object {

        // Reads the "id" entry from the Base64-encoded JSON part of the license key.
        fun parseLicenseId(licenseKey: String): String? {
            // The key is treated as dash-separated parts, with the encoded JSON in the second one;
            // for a key "A-B-C", part "B" is decoded.
            val codedData = licenseKey.split("-")
            try {
                // Invalid Base64 here raises IllegalArgumentException, so the caller gets null
                // instead of an id.
                val jsonLic = Base64.getDecoder().decode(codedData[1] + "====")
                try {
                    // The id is the text between the "id" marker and the next quote. If the marker
                    // is absent, substringAfter keeps the whole text, so the result is the text
                    // before its first quote.
                    return String(jsonLic, StandardCharsets.UTF_8)
                            .substringAfter("\"id\":\"")
                            .substringBefore("\"")
                } catch (_: StringIndexOutOfBoundsException) {
                    return ""
                }
            } catch (_: IllegalArgumentException) {
                return null
            }
        }
    }

    /** The stored field name of the key. */
    val licenseKeyText: String get() = licenseKey

    override fun isActive() = true

    override fun activatePro(context: LicenseContext, newLicenseKey: String) {
        // The old key is dropped but the saved state is kept, so swapping keys does not change
        // where unregistering returns to.
        context.currentState = ProState(newLicenseKey, stateAfterUnregister)
    }

    override fun restoreState(context: LicenseContext) {
        context.currentState = stateAfterUnregister
    }

    override fun expire(context: LicenseContext) {
        // Expiry keeps both the key and the saved state, so ExpiredState can either reactivate or
        // restore to it.
        context.currentState = ExpiredState(licenseKey, stateAfterUnregister)
    }

    override fun activateProFloating(context: LicenseContext, sessionId: String) {
        context.currentState = ProFloatingState(sessionId, stateAfterUnregister)
    }

    override fun toString() = "ProState(licenseKey.id='${parseLicenseId(licenseKey)}', stateAfterUnregister=$stateAfterUnregister)"

    /**
     * equals and hashCode cover the full key and the saved state.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other ) return true

        if (other !is ProState) return false

        if (licenseKey != other.licenseKey ) return false
        if (stateAfterUnregister != other.stateAfterUnregister ) return false

        return true
    }

    override fun hashCode(): Int {
        var result = licenseKey.hashCode()
        result = 31 * result + stateAfterUnregister.hashCode()
        return result
    }

}
