/*
 * Result from LicenseMessageFactory for a pro licence near its cutoff.
 */
package unnamed

data class ProExpiresSoonMessage(val licenseId: String): LicenseCheckResult
