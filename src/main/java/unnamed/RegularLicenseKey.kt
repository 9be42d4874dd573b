package unnamed

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Represents a single-seat (non-floating) licence.
 */
data class RegularLicenseKey(
    override val id: String,
    override val validUntilDate: LocalDate,
    override val isAutoRenewal: Boolean?,
    override val isPerpetual: Boolean,
    override val agreementType: LicenseType,
    override val source: ActivationType,
    override val customerEmail: String,
    val gateway: LicenseSourceLegacy,
    val orderId: String,
    val subscriptionId: String,
    override val issuedAtUtc: LocalDateTime,
    val seatNumber: Int
) : License
