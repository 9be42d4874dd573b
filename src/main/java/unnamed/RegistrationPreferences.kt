/*
 * Reads registration and license-server settings from LicenseSettings.instance on every call, with
 * no caching here.
 */
package unnamed

import org.apache.logging.log4j.LogManager

class RegistrationPreferences {
    /**
     * Any exception from reading the setting, or from valueOf when the name matches no AccountType
     * constant, is logged at info level and replaced by ACCOUNT.
     */
    fun getRegistrationMethod(): AccountType =
        try {
            AccountType.valueOf(LicenseSettings.instance.registrationMethod.getRequiredValue())
        } catch (e: Exception) {
            logger.info(e){ invalidRegistrationMethodMessage() }
            AccountType.ACCOUNT
        }

    fun getUserName(): String? = LicenseSettings.instance.email.getValue()

    fun getCompanyName(): String = LicenseSettings.instance.dbsAccountApiKey.getRequiredValue()

    fun getLicenseKey(): String = LicenseSettings.instance.profileId.getRequiredValue()

    fun getServerUrl(): String = "http://" + LicenseSettings.instance.flsHost.getRequiredValue() + ":" + LicenseSettings.instance.flsPort.getValue()

    companion object {
        private fun invalidRegistrationMethodMessage(): String {
            return "Invalid registration method in preferences, defaulting to ACCOUNT"
        }

        private val logger = LogWrapper(LogManager.getLogger(RegistrationPreferences.Companion::class.java.name.replace("\$Companion", "")))
    }
}
