/*
 * Follows the pop-over tour over a new main window, reading each step's label and pressing its
 * Next link until the last step. waitForStep polls up to 50 times, 100 ms apart, for the single
 * showing HelpPopOver whose label has the expected text, and fails after about 5 seconds.
 */
package unnamed

import javafx.scene.control.Hyperlink
import javafx.scene.control.Label
import javafx.stage.Stage
import javafx.stage.Window
import org.controlsfx.control.PopOver
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** The pop-over tour (no caller): one step per node of the welcome window, Next to the following one, none after the last. */
class HelpPopOverTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            // Sets app.home to a temporary folder only when none is given.
            if (System.getProperty("app.home") == null) System.setProperty("app.home", Files.createTempDirectory("tour").toString())
            startFx()
        }
    }

    private fun shown() = fx { Window.getWindows().filterIsInstance<HelpPopOver>().singleOrNull { it.isShowing } }

    private fun waitForStep(text: String): HelpPopOver {
        // The return leaves waitForStep from inside repeat's lambda as soon as the shown step
        // matches.
        repeat(50) { shown()?.takeIf { step -> fx { step.contentNode.lookup(".popover-label").let { (it as Label).text } } == text }?.let { return it }; Thread.sleep(100) }
        throw AssertionError("step not shown: $text")
    }

    @Test
    fun tourStepsThroughTheWindowsNodes() {
        val scene = fx { MainScene(Stage(), null) }
        val rx = MessageBundle(HelpPopOver::class, scene)
        // Building the HelpPopOver alone starts the tour; its steps are then found among the open
        // windows.
        fx { HelpPopOver(rx, "tour") }
        var step = waitForStep(rx.getString("tour0.text"))
        assertEquals(PopOver.ArrowLocation.TOP_CENTER, step.arrowLocation)
        for (next in listOf("tour1.text", "tour2.text")) {
            val current = step
            // Firing the current step's Next link should replace it with the step whose text
            // follows.
            fx { (current.contentNode.lookup(".hyperlink") as Hyperlink).fire() }
            step = waitForStep(rx.getString(next))
        }
        // The last step has no Next link.
        assertEquals(null, fx { step.contentNode.lookup(".hyperlink") })
        fx { step.hide(); scene.window.hide() }
    }
}
