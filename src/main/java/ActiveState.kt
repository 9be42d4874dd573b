/*
 * Marks a license active whenever its agreement type is anything but FREE.
 */
import unnamed.License
import unnamed.LicenseType

val License.isActive get() = agreementType != LicenseType.FREE
val License.isLicensed get() = isActive
