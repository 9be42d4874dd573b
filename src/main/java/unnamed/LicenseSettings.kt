/*
 * A single object that groups the license-related preference keys as ConfigProperty fields;
 * instance and current() both return it.
 */
package unnamed

import com.alravia.dbschema.sys.StringHelper

object LicenseSettings {

    val instance: LicenseSettings get() = this

    fun current(): LicenseSettings = this

    /** Counts a start of the program (see LicenseInfo.isCommunityLimited). */
    fun load() = startCount.increment()

    val licenseKey = ConfigProperty("LicenseKey")

    val profileId =
        ConfigProperty("PROFILE_ID", StringHelper.generateRandomString(8))

    val registrationMethod =
        ConfigProperty("REGISTRATION_METHOD", "NONE")

    val email =
        ConfigProperty("EMAIL")

    val dbsAccountApiKey =
        ConfigProperty("DBS_ACCOUNT_API_KEY")

    val flsHost =
        ConfigProperty("FLS_HOST2")

    val flsPort =
        ConfigProperty("FLS_PORT", "8080")

    val startCount =
        ConfigProperty("START_COUNT", "0")

    val envLicenseFsmState =
        ConfigProperty("ENV_LICENSE_FSM_STATE")

    val gitCommitMessage =
        ConfigProperty("GIT_COMMIT_MESSAGE")

    /**
     * All three checks must pass: the method must equal ACCOUNT's name, and both email and API key
     * must be non-blank.
     */
    fun isAccountRegistered(): Boolean =
        registrationMethod.getValue() == RegistrationMethod.ACCOUNT.name &&
                !email.getValue().isNullOrBlank() &&
                !dbsAccountApiKey.getValue().isNullOrBlank()
}
