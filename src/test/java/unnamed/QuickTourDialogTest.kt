/*
 * Opens the main scene, fires the Help menu's Quick Tour item and steps the tour dialog with its
 * Previous, Next and Close buttons, reading each page's text from the WebView's document. The
 * helpers find the dialog as whichever open window's root is a DialogPane holding a WebView, so
 * they give null or an empty string until it shows. The shown counter read before opening is the
 * baseline for checking that opening counted one more showing, and closing after the second page
 * must leave the tour marked as ended.
 */
package unnamed

import com.alravia.dbschema.tips.tips.QuickTour
import javafx.application.Platform
import javafx.scene.control.Button
import javafx.scene.control.DialogPane
import javafx.scene.control.MenuBar
import javafx.scene.web.WebView
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Help > Quick Tour shows the tour's HTML pages one at a time, Previous and Next between them. */
class QuickTourDialogTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            if (System.getProperty("app.home") == null) System.setProperty("app.home", Files.createTempDirectory("tour").toString())
            startFx()
        }
    }

    private fun pane() = Window.getWindows().firstNotNullOfOrNull { (it.scene?.root as? DialogPane)?.takeIf { p -> p.content is WebView } }
    private fun pageText() = pane()?.let { (it.content as WebView).engine.document?.documentElement?.textContent } ?: ""
    /**
     * first throws if the dialog has no button with exactly this text.
     */
    private fun button(text: String) = pane()!!.lookupAll(".button").filterIsInstance<Button>().first { it.text == text }

    @Test
    fun quickTourStepsThroughItsPages() {
        val shown = fx { PreferenceStore.getInt("tour.quickTour.shown") }
        val scene = fx { MainScene(Stage(), null) }
        val help = fx { scene.root.lookup(".menu-bar") as MenuBar }.menus.flatMap { it.items }.first { it.text == "Quick Tour" }
        Platform.runLater { help.fire() }
        // On the first page Previous must be disabled; on the second it is enabled.
        waitFor("first page") { "The welcome window" in pageText() && button("Previous").isDisabled }
        assertTrue(QuickTour(QuickTourType.QuickTour, false).wasShownAtLeast(shown + 1))
        fx { button("Next").fire() }
        waitFor("second page") { "The project window" in pageText() && !button("Previous").isDisabled }
        fx { button("Close").fire(); scene.window.hide() }
        assertTrue(QuickTour(QuickTourType.QuickTour, false).hasReachedEnd())
    }
}
