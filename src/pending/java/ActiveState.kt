val License.isActive get() = type != LicenseType.FREE
val License.isLicensed get() = isActive
