package unnamed

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Represents a floating licence, which carries a quantity instead of a
 * seat number.
 */
data class FloatingLicenseKey(
    /** The unique string-based identifier of this license key */
    override val id: String,

    /** The date until which this license is valid */
    override val validUntilDate: LocalDate,

    /** Whether the subscription will automatically renew at the end of the validity period */
    override val isAutoRenewal: Boolean?,

    /** Whether this is a perpetual (lifetime) licence */
    override val isPerpetual: Boolean,

    /** The agreement under which this license has been issued */
    override val agreementType: LicenseType,

    /** The hint indicating where the order was placed */
    override val source: ActivationType,

    /** The customer's email */
    override val customerEmail: String,

    /** The hint indicating source of purchase of the order */
    val gateway: LicenseSourceLegacy,

    /** The external ID of the order */
    val orderId: String,

    /** The external ID of the subscription */
    val subscriptionId: String,

    /** The UTC timestamp when the key was issued */
    override val issuedAtUtc: LocalDateTime,

    /** The licence quantity */
    val quantity: Int
) : License
