package unnamed

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

typealias DateUtil = DateTimeConverter
typealias TimeConversions = DateTimeConverter

/**
 * Licence times are UTC date-times without zone.
 */
object DateTimeConverter {

    fun toLocalDateTime(epochMillis: Long): LocalDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneOffset.UTC)

    /** A date-time on this machine's clock, as UTC. */
    fun toUtc(local: LocalDateTime): LocalDateTime = local.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime()

    /** Whole days from [from] to [to]; negative when [to] lies before. */
    fun daysBetween(from: LocalDateTime, to: LocalDateTime): Long = ChronoUnit.DAYS.between(from, to)
}
