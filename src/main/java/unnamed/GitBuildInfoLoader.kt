/*
 * Reads git.properties from the context class loader once, when the object first initializes, and
 * exposes the result as buildInfo. Without the resource every text field is dev, and the build
 * number and time sit at the epoch. With it, each missing key falls back separately to
 * key-not-found text or to epoch-zero values.
 */
package unnamed

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Properties
import kotlin.jvm.JvmStatic

object GitBuildInfoLoader {
	@JvmStatic
	val buildInfo: GitBuildInfo = this.load()

	private fun load(): GitBuildInfo {
		// The run block returns from load itself, so nothing below runs when the resource is
		// absent.
		val url = (Thread.currentThread().getContextClassLoader().getResourceAsStream("git.properties") ?: run { return GitBuildInfo("dev",
 "dev",
 BuildNumber(LocalDate.ofEpochDay(0L), 0L),
 LocalDateTime.ofEpochSecond(0L, 0, ZoneOffset.UTC),
 "dev") })
		val properties = Properties()
		url.use(properties::load)
		val dateString = properties.getProperty("cicd.buildNumber.date")
		var buildDate: LocalDate
		buildDate = if (dateString != null) {
			// A malformed date throws DateTimeParseException out of load instead of using the
			// fallback.
			val parsedDate = LocalDate.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE)
			if (parsedDate === null) LocalDate.ofEpochDay(0L) else parsedDate
		}
		else {
			LocalDate.ofEpochDay(0L)
		}
		var number: Long
		val numberString = properties.getProperty("cicd.buildNumber.number")
		// Non-numeric text such as 12a becomes 0, as does a missing key.
		number = numberString?.toLongOrNull() ?: 0L
		val commitHash = properties.getProperty("git.commit.id") ?: "key-not-found"
		val branchName = properties.getProperty("git.branch") ?: "key-not-found"
		val buildNumber = BuildNumber(buildDate, number)
		val timestampString = properties.getProperty("cicd.buildTimestampUtc")
		var buildTimestamp: LocalDateTime
		buildTimestamp = if (timestampString != null) {
			// A malformed timestamp likewise throws rather than falling back.
			val parsedTimestamp = LocalDateTime.parse(timestampString, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
			if (parsedTimestamp === null) LocalDateTime.ofEpochSecond(0L, 0, ZoneOffset.UTC) else parsedTimestamp
		}
		else {
			LocalDateTime.ofEpochSecond(0L, 0, ZoneOffset.UTC)
		}
		return GitBuildInfo(commitHash, branchName, buildNumber, buildTimestamp, properties.getProperty("cicd.builtByUser") ?: "key-not-found")
	}

}
