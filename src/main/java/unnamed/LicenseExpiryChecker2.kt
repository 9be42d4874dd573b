package unnamed

import java.time.LocalDateTime

/**
 * Checks whether a licence is currently usable.
 *
 * @param clock Time source used for verification
 * @param now Timestamp compared against the cutoff of perpetual licences
 */
class LicenseExpiryChecker2(
    private val clock: TimeSource,
    private val now: LocalDateTime,
) {
    /**
     * Determines if [license] is usable.
     *
     * @param license The license to check
     * @return true if usable, false otherwise
     */
    fun isUsable(license: License): Boolean {
        // A perpetual licence is usable until one year and one day after issue, judged against the
        // fixed now. After that it falls back to the validUntilDate check.
        if (license.isPerpetual) {
            val cutoff = license.issuedAtUtc
                .plusYears(1)
                .plusDays(1)

            if (now.isBefore(cutoff)) {
                return true
            }
        }

        // This uses the clock, not now. The cutoff is exclusive, so validity ends at the start of
        // the day after validUntilDate.
        return DateTimeConverter
            .toLocalDateTime(clock.getTimeMillis())
            .isBefore(getCutoff(license))
    }

    /**
     * Returns the cutoff timestamp (exclusive) for regular licences.
     */
    fun getCutoff(license: License): LocalDateTime =
        DateTimeConverter.toUtc(
            license.validUntilDate
                .atStartOfDay()
                .plusDays(1)
        )
}
