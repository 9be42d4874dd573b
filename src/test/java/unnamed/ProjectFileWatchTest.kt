/*
 * Checks that the project window's watch on its file reacts only to writes made outside the
 * program. The test copies a sample project into a temporary folder, opens it through OpenFileTask
 * on the shared executor, then saves from the program and expects no question and an unchanged
 * watch counter. It then rewrites the file itself, waits up to 20 seconds for the reload question
 * with the counter one higher, and answers No.
 */
package unnamed

import javafx.scene.Scene
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.layout.Pane
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.TimeUnit

/** Workspace2's watch service: a project file changed outside the program is noticed, the program's own save is not. */
class ProjectFileWatchTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() = startFx()
    }

    @TempDir
    lateinit var dir: File

    /**
     * Tries the condition every 100 ms, seconds times ten tries; false when every try fails.
     */
    private fun waitFor(seconds: Int, condition: () -> Boolean): Boolean {
        repeat(seconds * 10) { if (condition()) return true; Thread.sleep(100) }
        return false
    }

    /**
     * Returns the dialog whose text mentions "changed outside", or null; other dialogs are
     * ignored.
     */
    private fun question() = fx { Window.getWindows().mapNotNull { it.scene?.root as? DialogPane }.firstOrNull { it.contentText?.contains("changed outside") == true } }

    @Test
    fun anOutsideChangeAsksToReloadButOwnSaveDoesNot() {
        val file = File(dir, "watched.dbs")
        javaClass.getResourceAsStream("/sample.dbs")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        // Windows already showing a Workspace2 are recorded so the new project window can be told
        // apart.
        val before = fx { Window.getWindows().mapNotNull { it.scene as? Workspace2 }.toSet() }
        // The task is built inside fx but run on MessageBundle's executor; get waits up to 30
        // seconds for it to finish.
        MessageBundle.executorService.submit(fx { OpenFileTask(Scene(Pane()), file) }).get(30, TimeUnit.SECONDS)
        val workspace = fx { Window.getWindows().mapNotNull { it.scene as? Workspace2 }.single { it !in before } }
        val noticed = Workspace2.getWatchCounter()

        // The program's own save: no question.
        workspace.saveProject()
        // The pause gives the watcher time to report the save if it were going to, before both
        // checks.
        Thread.sleep(1500)
        assertEquals(null, question())
        assertEquals(noticed, Workspace2.getWatchCounter())

        // Another program changes the file.
        file.writeText(file.readText().replace("</project>", "<!-- edited elsewhere --></project>"))
        assertTrue(waitFor(20) { question() != null }, "no question about the changed file")
        assertEquals(noticed + 1, Workspace2.getWatchCounter())
        val pane = question()!!
        // Answering closes the question before the window is hidden.
        fx { (pane.lookupButton(ButtonType.NO) as javafx.scene.control.Button).fire() }
        fx { workspace.window.hide() }
    }
}
