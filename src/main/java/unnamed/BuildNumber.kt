/*
 * Holds a build's date and sequence number, prints them as the yyMMdd date from
 * BuildNumberCompanion, a dot, then the number, and compares both fields for equality and hashing.
 */
package unnamed

import java.time.LocalDate

class BuildNumber(val date: LocalDate,
                  val number: Long
)
{
    override fun toString(): String {
        // For the fallback epoch-day-0 date and number 0 this yields 700101.0.
        return "${BuildNumberCompanion.formatter.format(date)}.${number}"
    }

    override fun hashCode(): Int {
        var hash = date.hashCode()
        hash = 31 * hash + number.hashCode()
        return hash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BuildNumber) return false
        if (date != other.date) return false
        if (number != other.number) return false
        return true
    }
}
