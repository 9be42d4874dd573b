package unnamed

import javafx.scene.Scene
import org.apache.logging.log4j.LogManager
import java.io.File

/**
 * Opens web pages in the system's browser, and keeps the history of the project files opened.
 */
object BrowserLauncher {
    private val logger = LogWrapper(LogManager.getLogger(BrowserLauncher::class.java))
    private val urls = ConfigLoader(BrowserLauncher::class)
    private val history = FileHistory()

    class FileHistory internal constructor(private val key: String = "RecentModels") {

        /** The files opened before that still exist, latest first. */
        fun items(): List<RecentFile> = (PreferenceStore.getString(key) ?: "").split(File.pathSeparator)
            .filter { it.isNotBlank() }.map { File(it) }.filter { it.exists() }.map { RecentFile(it.nameWithoutExtension, it) }

        fun list(): List<RecentFile> = items()

        fun add(file: File) {
            val paths = listOf(file.absolutePath) + items().map { it.file.absolutePath }.filter { it != file.absolutePath }
            PreferenceStore.setString(key, paths.take(20).joinToString(File.pathSeparator))
        }
    }

    @JvmStatic
    fun history(): FileHistory = history

    /** Opens the url in the browser, in the background; a null url is ignored. */
    @JvmStatic
    fun openUrl(scene: Scene?, url: String?) {
        if (url.isNullOrBlank()) return
        val command = when (AppPaths.hostOs()) {
            "windows" -> listOf("rundll32", "url.dll,FileProtocolHandler", url)
            "mac" -> listOf("open", url)
            else -> listOf("xdg-open", url)
        }
        MessageBundle.executorService.submit {
            try {
                ProcessBuilder(command).inheritIO().start()
            } catch (e: Exception) {
                logger.warn(e) { "Cannot open $url" }
            }
        }
    }

    @JvmStatic
    fun showVideoTour(scene: Scene?) = openUrl(scene, urls.getMessage("videoTour.url"))

    /** Opens a page of the online help. */
    @JvmStatic
    fun openHelp(scene: Scene?, page: String) = openUrl(scene, urls.getMessage("help.url") + page)
}
