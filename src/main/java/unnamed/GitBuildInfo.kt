/*
 * Carries commit, branch, build number, UTC build time and builder name as one value.
 */
package unnamed

import java.time.LocalDateTime

data class GitBuildInfo(
        val commitHash: String,
        val branchName: String,
        val buildNumber: BuildNumber,
        val buildTimestampUtc: LocalDateTime,
        val builtByUser: String
)
