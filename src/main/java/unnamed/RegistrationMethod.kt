package unnamed

typealias AccountType = RegistrationMethod
typealias LicenseMode = RegistrationMethod

/**
 * How this installation is registered; stored by name in REGISTRATION_METHOD.
 */
enum class RegistrationMethod {
    NONE,
    LICENSE_KEY,
    ACCOUNT,
    ON_PREMISE_FLS,
}
