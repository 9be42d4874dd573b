/*
 * Checks that the notes dialog runs a shell script sent from its web view through a JavaScript
 * alert, and writes the script's output and exit code into its notes text area.
 */
package unnamed

import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.layout.Pane
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DbmsNotesDialogTest {

    @Test
    fun aScriptOfTheNotesRunsThroughTheShellAndTellsItsExitCode() {
        startFx()
        val dialog = fx { DbmsNotesDialog(Stage().apply { scene = Scene(Pane()); show() }).also { d -> Platform.runLater { d.showDialog() } } }
        waitFor("the notes show") { dialog.dialogPane.lookup(".web-view") != null }
        fx { dialog.dialogPane.lookup(".web-view").let { it as javafx.scene.web.WebView }.engine.executeScript("alert('RUN:RUN_BASH_SCRIPT:echo notes-ran; exit 2')") }
        // Polls up to 100 times, 100 ms apart, until the text area fills. Exit code 2 is reported
        // along with its shell meaning.
        repeat(100) { if (fx { dialog.notesTextArea.text }.isEmpty()) Thread.sleep(100) }
        assertEquals("notes-ran\nExit code 2\nMisuse of shell builtins / invalid syntax\n", fx { dialog.notesTextArea.text })
        fx { dialog.close() }
    }
}
