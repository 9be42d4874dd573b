/*
 * Checks the welcome window that MainScene builds when the program folder is a new, empty one. A
 * one-time setup points the app.home property at a fresh temporary directory and starts the
 * toolkit, so both tests begin with no stored settings. The first test reads the tab headers, the
 * task cards and the menu texts from the scene graph, then waits and checks that no dialog opened.
 * The second picks a UI scale, checks that it lands in PreferenceStore under UIScaling, and builds
 * a second window to see the choice restored.
 */
package unnamed

import javafx.application.Platform
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.Label
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.control.MenuItem
import javafx.scene.control.RadioMenuItem
import javafx.scene.control.SeparatorMenuItem
import javafx.scene.control.TabPane
import javafx.scene.layout.VBox
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** The welcome window as the program starts it, on a new machine (empty program folder). */
class MainSceneTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun startToolkit() {
            // Set before startFx, so the property is already in place when the first window is
            // built.
            System.setProperty("app.home", Files.createTempDirectory("home").toString())
            startFx()
        }

        /**
         * Collects every window whose scene root is a DialogPane, which is how the tests count
         * shown messages; windows without a scene are skipped by the safe call.
         */
        private fun dialogs() = Window.getWindows().mapNotNull { it.scene?.root as? DialogPane }

        /**
         * Writes each separator as "-", so the expected lists show where the separators sit.
         */
        private fun menuTexts(menu: Menu) = menu.items.map { if (it is SeparatorMenuItem) "-" else it.text }
    }

    @Test
    fun welcomeWindowHasTabsCardsAndMenus() {
        val scene = fx { MainScene(Stage(), null) }
        fx {
            assertTrue(scene.window.isShowing)
            // The tab titles are not the tabs' own text: each tab's graphic is a VBox whose first
            // child is the Label read here.
            val tabs = (scene.root.lookup(".tab-pane") as TabPane).tabs
            assertEquals(listOf("New Project", "Open Project", "Licensing", "Tutorials"),
                tabs.map { ((it.graphic as VBox).children[0] as Label).text })
            assertEquals(listOf("Connect to a Database", "Start from Scratch", "Import from a File"),
                (tabs[0].content as FeatureGrid).detailsPane().children.filterIsInstance<TaskCard>().map { it.title }.take(3))
            assertEquals(listOf("Quick Tour", "Sample Projects", "Video Tour", "Documentation"),
                (tabs[3].content as FeatureGrid).detailsPane().children.filterIsInstance<TaskCard>().map { it.title })

            val menus = (scene.root.lookup(".menu-bar") as MenuBar).menus
            assertEquals(listOf("Git", "View", "Help"), menus.map { it.text })
            assertEquals(listOf("Clone Repository...", "-", "Settings"), menuTexts(menus[0]))
            assertEquals(listOf("UI Scale", "Language...", "Theme...", "-", "Full Screen", "Minimize"), menuTexts(menus[1]))
            // menus[1].items[0] is the UI Scale submenu, whose eight entries are checked in order.
            assertEquals(listOf("90%", "100%", "125%", "150%", "175%", "200%", "300%", "400%"), menuTexts(menus[1].items[0] as Menu))
            assertEquals(listOf("Documentation", "Help Contents", "Quick Tour", "Tips and Tricks", "Video Tour", "Sample Projects", "Security (ISO 27001)", "-", "Technical Support",
                "Output Logs", "Merge Cells...", "-", "Register License...", "Unregister License...", "-", "About"), menuTexts(menus[2]))
        }
        // The licence start-up task and the open-file task have run by now, without an error message.
        Thread.sleep(1500)
        // Zero DialogPane windows after the wait means neither start-up task showed an error.
        assertEquals(0, fx { dialogs().size })
        fx { scene.window.hide() }
    }

    @Test
    fun uiScaleIsMarkedAndKeptForTheNextStart() {
        // Builds a new MainScene on the given stage and returns the radio items of View > UI
        // Scale; the second call shows what a new window reads back.
        fun scaleItems(stage: Stage): List<RadioMenuItem> {
            val scene = MainScene(stage, null)
            val view = (scene.root.lookup(".menu-bar") as MenuBar).menus[1]
            return (view.items[0] as Menu).items.map { it as RadioMenuItem }
        }
        // Removing the key first makes 100% the expected starting choice, even after an earlier
        // run stored another scale.
        PreferenceStore.remove("UIScaling")
        fx {
            val first = Stage()
            val items = scaleItems(first)
            assertEquals("100%", items.single { it.isSelected }.text)
            // The change is confirmed by a message; its OK closes it.
            Platform.runLater { dialogs().forEach { (it.lookupButton(ButtonType.OK) as Button).fire() } }
            items.single { it.text == "125%" }.fire()
            assertEquals("125%", items.single { it.isSelected }.text)
            first.hide()
        }
        // Checked after the first stage is hidden and before any second window exists, so the
        // value must come from the first window's selection.
        assertEquals("125%", PreferenceStore.getString("UIScaling"))
        fx {
            val second = Stage()
            // A window on a new stage marks 125%, so the scale is read from the store and not
            // carried over in the first window's items.
            assertEquals("125%", scaleItems(second).single { it.isSelected }.text)
            second.hide()
        }
    }
}
