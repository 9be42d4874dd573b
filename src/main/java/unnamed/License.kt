package unnamed

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * A parsed licence key: RegularLicenseKey or FloatingLicenseKey. (License.java declares the same
 * type in Java, whose getters Kotlin properties cannot implement.)
 */
sealed interface License {
    val id: String

    val validUntilDate: LocalDate

    val isAutoRenewal: Boolean?

    val isPerpetual: Boolean

    val agreementType: LicenseType

    val customerEmail: String

    val issuedAtUtc: LocalDateTime

    /** Where the key comes from; a purchased key is activated online before it is used. */
    val source: ActivationType

    fun needsOnlineActivation(): Boolean = source == ActivationType.PURCHASE
}
