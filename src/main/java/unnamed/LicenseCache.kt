package unnamed

/**
 * A licence key left in the preferences ("LicenseKey") to be registered at the next start. Only a
 * key the parser accepts is handed out; any other is dropped.
 */
class LicenseCache(private val parser: ResolverRouter) {

    fun getPendingLicense(): String? {
        val key = LicenseSettings.licenseKey.getValue() ?: return null
        if (runCatching { parser.resolve(key) }.isSuccess) return key
        clearPendingLicense()
        return null
    }

    fun clearPendingLicense() = LicenseSettings.licenseKey.clear()
}
