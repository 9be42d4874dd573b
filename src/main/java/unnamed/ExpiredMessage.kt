/*
 * Check result that LicenseMessageFactory returns for ExpiredState, holding the licence id.
 */
package unnamed

data class ExpiredMessage(val licenseId: String): LicenseCheckResult
