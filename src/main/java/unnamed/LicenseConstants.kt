package unnamed

import java.time.format.DateTimeFormatter

/**
 * Constants used by the licence format.
 */
class LicenseConstants {
    /**
     * Both formatters need every digit, so timestamps must carry three millisecond digits. allKeys
     * only sets the iteration order of parsed maps. The signed form in LicenseParser is sorted
     * alphabetically instead.
     */
    companion object {
        /** Strict ISO date format (no timezone, no time). */
        val dateFormatter: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd")

        /** Strict canonical format for timestamps in signed fields. */
        val dateTimeFormatter: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")

        /** Fields that must be present for a valid licence. */
        val requiredKeys: Set<String> =
            setOf(
                "ID",
                "VALID_UNTIL_DATE",
                "SEAT_NUMBER",
            )

        /**
         * Complete ordered list of all known licence fields.
         * This defines the canonical ordering of parsed fields.
         */
        val allKeys: List<String> =
            listOf(
                "ID",
                "ISSUED_AT_UTC",
                "VALID_UNTIL_DATE",
                "IS_PERPETUAL",
                "SEAT_NUMBER",
                "IS_AUTO_RENEWAL",
                "SOURCE",
                "GATEWAY",
                "ORDER_ID",
                "SUBSCRIPTION_ID",
                "AGREEMENT_TYPE",
                "CUSTOMER_EMAIL",
                "IS_FLOATING",
                "QUANTITY",
                "LICENSE_DATA",
                "SIGNATURE",
            )
    }
}
