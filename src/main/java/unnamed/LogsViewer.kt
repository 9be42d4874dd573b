package unnamed

import javafx.scene.Scene
import javafx.scene.control.TextArea
import javafx.stage.Stage
import java.nio.file.Files
import java.nio.file.Path

/**
 * A window with the program's log file, opened as soon as it is made.
 */
class LogsViewer(scene: Scene) {
    private val texts = ConfigLoader(LogsViewer::class)

    init {
        val file = logFile()
        val area = TextArea(if (Files.exists(file)) Files.readString(file) else texts.getMessage("noLog", file.toString())).apply {
            isEditable = false
            styleClass.add("logs")
        }
        Stage().apply {
            title = texts.getMessage("title")
            scene.window?.let { initOwner(it) }
            this.scene = Scene(area, 900.0, 600.0).apply { stylesheets.addAll(ThemeManager.get().stylesheets()) }
            show()
        }
        area.positionCaret(area.length)
    }

    companion object {
        /** The log file, in the program's folder. */
        @JvmStatic
        fun logFile(): Path = AppPaths.root().resolve("logs").resolve("app.log")
    }
}
