/*
 * Keeps the license state string in a license settings entry, passed through a cipher codec both
 * ways. Saving reads the entry back and throws RuntimeException if it differs from what was
 * written.
 */
package unnamed

import XorCipher

class SettingsLicenseStorage : LicenseStorage {
    companion object {
        private val codec = XorCipher("LICENSE_STATE_KEY_PLACEHOLDER".toByteArray())
    }

    override fun getStoredState(): String? {
        return codec.decrypt(LicenseSettings.envLicenseFsmState.getValue())
    }

    override fun saveState(state: String) {
        val s1 = codec.encrypt(state)
        LicenseSettings.envLicenseFsmState.setValue(s1)
        if (LicenseSettings.envLicenseFsmState.getValue() != s1) {
            throw RuntimeException("failed to save license state")
        }
    }
}
