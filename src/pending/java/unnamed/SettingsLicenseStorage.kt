package unnamed

class SettingsLicenseStorage : LicenseStorage {
    companion object {
        private val codec = XorCipher("LICENSE_STATE_KEY_PLACEHOLDER".toByteArray())
    }

    override fun getStoredState(): String? {
        return codec.decrypt(LicenseSettings.envLicenseFsmState.get())
    }

    override fun saveState(state: String) {
        val s1 = codec.encrypt(state)
        LicenseSettings.envLicenseFsmState.set(s1)
        if (LicenseSettings.envLicenseFsmState.get() != s1) {
            throw RuntimeException("failed to save license state")
        }
    }
}
