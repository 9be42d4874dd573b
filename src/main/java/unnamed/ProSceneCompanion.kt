/*
 * Registers a new licence change listener with the licence holder on every call.
 */
package unnamed

class ProSceneCompanion {
    fun registerLicenseListener() {
        LicenseInfo.getLicenseHolder().addListener(LicenseChangeListener())
    }
}
