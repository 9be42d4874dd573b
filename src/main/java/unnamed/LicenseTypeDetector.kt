/*
 * Turns the key-value fields of a licence file into a License. detect maps the GATEWAY field to a
 * source, and each of the three parsers builds a RegularLicenseKey through licenseFileKey with its
 * own gateway and activation type.
 */
package unnamed

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Tells which shop a licence file came from, by its GATEWAY field.
 */
object LicenseTypeDetector {
    /**
     * A missing GATEWAY and a value that is not a LicenseSourceLegacy name both throw
     * IllegalArgumentException, the latter from valueOf.
     */
    fun detect(values: Map<String, String>): LicenseSource =
        when (LicenseSourceLegacy.valueOf(values["GATEWAY"] ?: throw IllegalArgumentException("missing required field [GATEWAY]"))) {
            LicenseSourceLegacy.PAY_PRO_GLOBAL -> LicenseSource.PAYPRO_GLOBAL
            LicenseSourceLegacy.TWO_CHECKOUT -> LicenseSource.TWO_CHECKOUT
            LicenseSourceLegacy.MANUAL -> LicenseSource.GENERATED_MANUALLY
        }
}

/** A single-seat licence from the fields of a verified licence file. */
internal fun licenseFileKey(values: Map<String, String>, gateway: LicenseSourceLegacy, source: ActivationType): RegularLicenseKey {
    // Only ID, VALID_UNTIL_DATE and ISSUED_AT_UTC are required; the rest default to not perpetual,
    // COMMERCIAL, one seat, empty texts and null auto-renewal. Boolean fields accept only "true"
    // or "false", and any other text throws.
    fun field(name: String) = values[name] ?: throw IllegalArgumentException("missing required field [$name]")
    return RegularLicenseKey(
        field("ID"),
        LocalDate.parse(field("VALID_UNTIL_DATE"), LicenseConstants.dateFormatter),
        values["IS_AUTO_RENEWAL"]?.toBooleanStrict(),
        values["IS_PERPETUAL"]?.toBooleanStrict() ?: false,
        values["AGREEMENT_TYPE"]?.let { LicenseType.valueOf(it) } ?: LicenseType.COMMERCIAL,
        source,
        values["CUSTOMER_EMAIL"] ?: "",
        gateway,
        values["ORDER_ID"] ?: "",
        values["SUBSCRIPTION_ID"] ?: "",
        LocalDateTime.parse(field("ISSUED_AT_UTC"), LicenseConstants.dateTimeFormatter),
        values["SEAT_NUMBER"]?.toInt() ?: 1
    )
}

/** Licence files bought through PayPro Global. */
class ConfigSource(timeSource: TimeSource) {
    fun parse(values: Map<String, String>): License =
        licenseFileKey(values, LicenseSourceLegacy.PAY_PRO_GLOBAL, ActivationType.PURCHASE)
}

/** Licence files bought through 2Checkout. */
object LicenseRules {
    fun parse(values: Map<String, String>): License =
        licenseFileKey(values, LicenseSourceLegacy.TWO_CHECKOUT, ActivationType.PURCHASE)
}

/** Licence files made by hand. */
object LicenseValidator {
    /**
     * With GENERATED_MANUALLY as source, needsOnlineActivation returns false for these keys,
     * unlike keys from the two PURCHASE parsers.
     */
    fun parse(values: Map<String, String>): License =
        licenseFileKey(values, LicenseSourceLegacy.MANUAL, ActivationType.GENERATED_MANUALLY)
}
