/*
 * Writes a startup report of twelve info log lines covering the application version, build
 * metadata, execution ID, operating system, Java runtime, current time, timezone and locale.
 * logBuildInfo reads the build info once and passes it to the five line builders that need it.
 * Every other builder reads system properties or the current clock and locale itself. Labels are
 * padded to one width so the values line up in the log.
 */
package unnamed

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import org.apache.logging.log4j.LogManager

object VersionReporter {
    /**
     * The logger is named after this object's class name.
     */
    private val logger = LogWrapper(LogManager.getLogger(VersionReporter::class.java.name.replace("\$Companion", "")))

    // Logs build and runtime environment details, one line each.
    fun logBuildInfo() {
        // Read once so that all build lines describe the same build info object.
        val buildInfo = GitBuildInfoLoader.buildInfo
        logger.info { versionLine() }
        logger.info { buildNumberLine(buildInfo) }
        logger.info { buildTimestampLine(buildInfo) }
        logger.info { builtByLine(buildInfo) }
        logger.info { executionIdLine() }
        logger.info { gitHashLine(buildInfo) }
        logger.info { gitBranchLine(buildInfo) }
        logger.info { osLine() }
        logger.info { javaLine() }
        logger.info { nowLine() }
        logger.info { timezoneLine() }
        logger.info { localeLine() }
    }

    private fun versionLine(): String {
        return "version                 : " + AppVersion.getVersion()
    }

    private fun buildNumberLine(buildInfo: GitBuildInfo): String {
        return "build number            : ${buildInfo.buildNumber}"
    }

    private fun buildTimestampLine(buildInfo: GitBuildInfo): String {
        return "build buildTimestampUtc : ${buildInfo.buildTimestampUtc}"
    }

    private fun builtByLine(buildInfo: GitBuildInfo): String {
        return "built by user           : ${buildInfo.builtByUser}"
    }

    private fun executionIdLine(): String {
        return "execution ID            : " + ExecutionInfo.getExecutionId()
    }

    private fun gitHashLine(buildInfo: GitBuildInfo): String {
        return "git hash                : ${buildInfo.commitHash}"
    }

    private fun gitBranchLine(buildInfo: GitBuildInfo): String {
        return "git branch              : ${buildInfo.branchName}"
    }

    /**
     * A missing system property is concatenated as the text null rather than causing a failure.
     */
    private fun osLine(): String {
        return "OS                      : " +
                System.getProperty("os.name") + " " +
                System.getProperty("os.version") +
                " (" + System.getProperty("os.arch") + ")"
    }

    private fun javaLine(): String {
        return "Java                    : " +
                System.getProperty("java.vendor") + " " +
                System.getProperty("java.vendor.version") + " (" +
                System.getProperty("java.vm.name") + " " +
                System.getProperty("java.vm.version") + ")"
    }

    /**
     * Local time without an offset; the timezone line below supplies the offset.
     */
    private fun nowLine(): String {
        return "now                     : " +
                DateTimeFormatter.ISO_DATE_TIME.format(LocalDateTime.now())
    }

    /**
     * Prints the zone ID and its current offset, so a zone at UTC+2 ends with (UTC +02:00).
     */
    private fun timezoneLine(): String {
        return "timezone                : " +
                ZoneId.systemDefault() +
                " (UTC " + OffsetDateTime.now().offset + ")"
    }

    private fun localeLine(): String {
        return "locale                  : " + Locale.getDefault()
    }
}
