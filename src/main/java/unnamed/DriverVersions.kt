/*
 * Holds one driver's installed, staged, server and backup versions and derives its update, restart
 * and backup states from them.
 */
package unnamed

data class DriverVersions(
    val dbId: String,
    val localVersion: DriverVersion,
    val localVersionAfterRestart: DriverVersion,
    val serverVersion: DriverVersion?,
    val backupVersion: DriverVersion?,
    val ignoreUpdates: Boolean,
) {
    val shouldUpdate: Boolean
        get() = hasNewerServerVersion && !ignoreUpdates

    /**
     * Example: installed 1.0, server 2.0 and 2.0 already staged gives false, so the same update is
     * not downloaded twice.
     */
    val hasNewerServerVersion: Boolean
        get() = serverVersion != null && serverVersion > localVersion && localVersionAfterRestart != serverVersion

    val hasPendingRestart: Boolean
        get() = localVersion != localVersionAfterRestart

    val hasUsableBackup: Boolean
        get() = backupVersion != null && backupVersion != localVersion
}
