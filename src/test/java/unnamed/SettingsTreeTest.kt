/*
 * Checks the settings dialog and AppSettings persistence. Values changed in the dialog's tree and
 * stored with OK must come back after a reload, and Cancel must leave memory untouched. List and
 * colour settings must survive save and reload. openDialog shows a small host stage, opens the
 * dialog from the FX queue and polls until a DialogPane with a checkbox in its settings tree
 * appears. press fires a button and waits for the window to close, and a last test captures
 * System.out to see when DebugConfig reports a missing key.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.CheckBox
import javafx.scene.control.ComboBox
import javafx.scene.control.DialogPane
import javafx.scene.control.TextField
import javafx.scene.layout.Pane
import javafx.scene.paint.Color
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** The settings tree of the settings dialog: what OK stores is read back from the file, Cancel drops it. */
class SettingsTreeTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            // app.home is set before startFx, and only when still unset, to a fresh temporary
            // directory.
            if (System.getProperty("app.home") == null) System.setProperty("app.home", Files.createTempDirectory("settings").toString())
            startFx()
        }
    }

    private fun openDialog(): DialogPane {
        val scene = fx { Scene(Pane(), 300.0, 200.0).also { Stage().apply { this.scene = it }.show() } }
        Platform.runLater { SettingsDialog(scene, SettingsPage.SETTINGS, null).showDialog() }
        // Polls up to 100 times, 100 ms apart, about 10 seconds. Requiring a checkbox inside
        // #settingsTree waits until the tree has its rows, not just until a dialog opens.
        repeat(100) {
            fx { Window.getWindows().mapNotNull { it.scene?.root as? DialogPane }.firstOrNull { it.lookup("#settingsTree")?.lookup(".check-box") != null } }?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("no settings dialog")
    }

    private fun DialogPane.press(type: ButtonType) {
        fx { (lookupButton(type) as Button).fire() }
        // Waits up to 50 times 100 ms for the window to stop showing, and returns normally even if
        // it never closes.
        repeat(50) { if (fx { scene?.window?.isShowing } != true) return; Thread.sleep(100) }
    }

    @Test
    fun okStoresTheTreeAndCancelDropsChanges() {
        val tipsBefore = AppSettings.alwaysShowUsageTips.value
        var pane = openDialog()
        fx {
            val tree = pane.lookup("#settingsTree")
            (tree.lookupAll(".check-box").first() as CheckBox).fire()
            @Suppress("UNCHECKED_CAST")
            (tree.lookupAll(".combo-box").first() as ComboBox<String>).selectionModel.select("upper")
            // The date-format field is found as the text field whose current text contains yyyy.
            tree.lookupAll(".text-field").map { it as TextField }.first { it.text.contains("yyyy") }.text = "dd.MM.yyyy"
        }
        pane.press(ButtonType.OK)

        // Forget the values in memory; the file gives them back.
        AppSettings.alwaysShowUsageTips.toggle()
        AppSettings.nameCase.setIndex(0)
        AppSettings.reload()
        // One checkbox click and OK leave the stored tip flag opposite to its value before the
        // test.
        assertEquals(!tipsBefore, Configuration.alwaysShowUsageTips.get())
        assertEquals(CaseStyle.upper, AppSettings.nameCase.getRawValue())
        assertEquals("dd.MM.yyyy", AppSettings.dateFormat.pattern)

        pane = openDialog()
        fx { (pane.lookup("#settingsTree").lookupAll(".check-box").first() as CheckBox).fire() }
        pane.press(ButtonType.CANCEL)
        // The second click was cancelled, so the flag stays flipped once, not back to tipsBefore.
        assertEquals(!tipsBefore, AppSettings.alwaysShowUsageTips.value)
    }

    @Test
    fun aListSettingIsSavedAndReadBack() {
        AppSettings.ignoredSchemas.setValue("audit, tmp")
        AppSettings.save()
        AppSettings.ignoredSchemas.setValue(null)
        AppSettings.reload()
        // The list is stored without the space after the comma: "audit, tmp" reads back as
        // "audit,tmp".
        assertEquals("audit,tmp", AppSettings.ignoredSchemas.getRawValue())
    }

    @Test
    fun aPickedColorIsSavedAsTheNearestHexValue() {
        val before = AppSettings.highlightColor.value
        AppSettings.highlightColor.value = Color.color(0.65, 0.65, 0.65)
        AppSettings.save()
        AppSettings.reload()
        // 0.65 times 255 is 165.75, which rounds to 166 in each channel, so the saved hex value
        // reads back as rgb(166, 166, 166).
        assertEquals(Color.rgb(166, 166, 166), AppSettings.highlightColor.value)
        // The colour from before the test is written back so the settings file is left as it was.
        AppSettings.highlightColor.value = before
        AppSettings.save()
    }

    @Test
    fun debugConfigReportsMissingKeysOnlyWithItsDebugFlag() {
        val out = System.out
        val captured = java.io.ByteArrayOutputStream()
        System.setOut(java.io.PrintStream(captured, true))
        try {
            // With its flag false, looking up a missing key prints nothing; with true it prints
            // the key and the file name given, here loud.
            DebugConfig(javaClass, "quiet", false).stringSetting("absentKey")
            assertFalse(captured.toString().contains("absentKey"))
            DebugConfig(javaClass, "loud", true).stringSetting("absentKey")
            assertTrue(captured.toString().contains("missing property absentKey in file loud"))
        } finally {
            System.setOut(out)
        }
    }
}
