package unnamed

/** Addresses on the download server (see DownloadTask): the JDBC driver list and each driver's zip. */
object DownloadUrls {
    private fun base(): String = (System.getProperty("download.url") ?: PreferenceStore.getString("downloadUrl") ?: ConfigLoader(DownloadTask::class).getMessage("url")).removeSuffix("/")

    /** One JSON DriverDescriptor a line. */
    fun driverList(): String = base() + "/drivers.ndjson"

    fun driver(name: String): String = base() + "/drivers/$name.zip"
}

/** Downloads block, so they never run on the JavaFX thread. */
object DownloadGuard {
    fun check() = check(!javafx.application.Platform.isFxApplicationThread()) { "Download started on the JavaFX thread" }
}
