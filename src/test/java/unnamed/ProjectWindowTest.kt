/*
 * Opens project windows the ways a user would: from a project file, from the Start from Scratch
 * dialog and from the welcome window's card. The class has its own fx helper and its own toolkit
 * start, which point app.home at target/app-home. Dialogs are answered by runnables queued with
 * runLater before the call that shows them, and each new window is found by comparing the
 * Workspace2 scenes with the set taken before. The first test also saves, marks a table for
 * deletion and answers the close question three ways.
 */
package unnamed

import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.ComboBox
import javafx.scene.control.Labeled
import javafx.scene.control.TabPane
import javafx.scene.control.TextField
import javafx.scene.layout.Pane
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class ProjectWindowTest {

    @TempDir
    lateinit var dir: File

    /**
     * Runs block on the FX thread and waits up to 30 seconds; an exception completes the future
     * exceptionally, so get rethrows it wrapped in ExecutionException.
     */
    private fun <T> fx(block: () -> T): T {
        val result = CompletableFuture<T>()
        Platform.runLater { runCatching(block).fold(result::complete, result::completeExceptionally) }
        return result.get(30, TimeUnit.SECONDS)
    }

    private fun workspaces() = fx { Window.getWindows().mapNotNull { it.scene as? Workspace2 }.toSet() }

    /** The project window opened since [before] (the design dialog opens it a pulse later). */
    private fun newWorkspace(before: Set<Workspace2>): Workspace2 {
        // Up to 50 tries 100 ms apart; the final single call throws when no new window, or more
        // than one, has appeared.
        repeat(50) { workspaces().singleOrNull { it !in before }?.let { return it }; Thread.sleep(100) }
        return workspaces().single { it !in before }
    }

    /** On the design-type dialog of Start from Scratch, picks the card [design], then fills the dialog it opens. */
    private fun chooseDesign(design: String, fill: (DialogPane) -> Unit) {
        // The first window with a DialogPane root is taken as the design-type dialog, so no other
        // dialog may be open then.
        val typePane = Window.getWindows().firstNotNullOf { it.scene?.root as? DialogPane }
        typePane.lookupAll(".button").filterIsInstance<TaskCard>().single { it.title == design }.fire()
        // Queued so that fill runs on the next dialog, any DialogPane other than typePane.
        Platform.runLater { fill(Window.getWindows().firstNotNullOf { (it.scene?.root as? DialogPane)?.takeIf { pane -> pane !== typePane } }) }
    }

    /** Answers the dialog that the next call on the FX thread shows. */
    private fun answerNextDialog(answer: ButtonType) = Platform.runLater {
        // Picks the first dialog that has a button for answer; firstNotNullOf throws if none is
        // open when the runnable runs.
        val pane = Window.getWindows().firstNotNullOf { (it.scene?.root as? DialogPane)?.takeIf { p -> p.lookupButton(answer) != null } }
        (pane.lookupButton(answer) as Button).fire()
    }

    @Test
    fun `an opened project file shows its schemas and tables, saves through SaveTask, and asks before closing with changes`() {
        val file = File(dir, "shop.dbs")
        javaClass.getResourceAsStream("/sample.dbs")!!.use { input -> file.outputStream().use { input.copyTo(it) } }

        val before = workspaces()
        val task = fx { OpenFileTask(Scene(Pane()), file) }
        // The task is created on the FX thread but run on MessageBundle's executor; get waits up
        // to 30 seconds.
        MessageBundle.executorService.submit(task).get(30, TimeUnit.SECONDS)
        val workspace = workspaces().single { it !in before }
        // Opening also records the file in the history list.
        assertTrue(BrowserLauncher.history().items().any { it.file == file })

        fun texts() = workspace.getUnitTree().lookupAll(".tree-table-cell").mapNotNull { (it as Labeled).text }
        // Expanding each schema's children makes the table cells exist so their texts can be read.
        fx { workspace.getUnitTree().getTree().root.children.forEach { schema -> schema.children.forEach { it.isExpanded = true } } }
        waitFor("the tree shows the tables") { "big_orders" in texts() }
        val shown = fx { texts() }
        // Two schemas, each showing an empty Sequences folder.
        assertEquals(2, shown.count { it == "Sequences (0)" }, shown.toString())
        assertTrue(shown.containsAll(listOf("Shop", "sales", "stock", "Tables (2)", "Tables (1)", "Views (1)", "customers", "orders", "products", "big_orders")), shown.toString())

        fx { workspace.project().getSchema("stock")!!.createTable("suppliers") }
        assertTrue(workspace.isModified())
        fx { workspace.save() }
        val deadline = System.currentTimeMillis() + 20_000
        // The save finishes later; polls every 50 ms, up to 20 seconds, for the modified state to
        // clear.
        while (workspace.isModified() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // An empty table is written as a self-closing element.
        assertTrue(file.readText().contains("<table name=\"suppliers\"/>"))
        // With nothing unsaved, canClose answers true without a dialog to answer.
        assertTrue(fx { workspace.canClose() })

        // Marking for deletion and refreshing leaves the project modified again, so each canClose
        // below asks.
        fx { workspace.project().getSchema("stock")!!.getTable("suppliers")!!.markForDeletion(); workspace.project().refresh() }
        // Cancel keeps the window open.
        assertFalse(fx { answerNextDialog(ButtonType.CANCEL); workspace.canClose() })
        // No allows closing without saving, so the file still names suppliers.
        assertTrue(fx { answerNextDialog(ButtonType.NO); workspace.canClose() })
        assertTrue(file.readText().contains("suppliers"))
        // Yes saves first, so the file loses suppliers and stock is back to one table.
        assertTrue(fx { answerNextDialog(ButtonType.YES); workspace.canClose() })
        assertFalse(file.readText().contains("suppliers"))
        assertEquals(1, fx { workspace.project().getSchema("stock")!!.tables.size })
    }

    @Test
    fun `start from scratch opens an empty project for the chosen database, which closes without asking`() {
        val before = workspaces()
        fx {
            // The nested runLater queues the answers behind this block, so they run after
            // showDialog has shown the type dialog.
            Platform.runLater {
                chooseDesign("Physical Design") { pane ->
                    (pane.lookup(".text-field") as TextField).text = "Inventory"
                    @Suppress("UNCHECKED_CAST")
                    (pane.lookup(".combo-box") as ComboBox<String>).value = "MySql"
                    (pane.lookupButton(ButtonType.OK) as Button).fire()
                }
            }
            StartFromScratchDialog(Stage().apply { scene = Scene(Pane()) }.scene).showDialog()
        }
        val workspace = newWorkspace(before)
        assertEquals("Inventory", workspace.project().name)
        assertEquals("MySql", workspace.project().dbId)
        // A project from scratch has no file until it is saved.
        assertEquals(null, workspace.project().file)
        // Nothing has changed, so it closes without a question.
        assertTrue(fx { workspace.canClose() })
    }

    @Test
    fun `the welcome window's start from scratch card opens a project window, and the welcome window comes back when it closes`() {
        val welcome = fx { MainScene(Stage(), null) }
        // The licence start-up task and the open-file task run first.
        Thread.sleep(1500)
        val before = workspaces()
        fx {
            // The first tab's details pane holds the task cards, as in the welcome window test.
            val cards = ((welcome.root.lookup(".tab-pane") as TabPane).tabs[0].content as FeatureGrid).detailsPane().children
            // Queued before the card fires; Logical Design is accepted with its default fields.
            Platform.runLater { chooseDesign("Logical Design") { (it.lookupButton(ButtonType.OK) as Button).fire() } }
            cards.filterIsInstance<TaskCard>().single { it.title == "Start from Scratch" }.fire()
        }
        val workspace = newWorkspace(before)
        assertEquals("New Project", workspace.project().name)
        // The welcome window hides while the project window is open and shows again after close.
        assertFalse(fx { welcome.window.isShowing })
        fx { workspace.close() }
        assertTrue(fx { welcome.window.isShowing })
        fx { welcome.window.hide() }
    }

    companion object {
        @JvmStatic
        @BeforeAll
        fun startFx() {
            // A fixed folder under target is used, shared by every run of this class.
            System.setProperty("app.home", File("target/app-home").absolutePath)
            // startup throws IllegalStateException when the toolkit is already running, as after
            // another test class started it.
            try {
                Platform.startup {}
            } catch (e: IllegalStateException) {
                // already running
            }
            // Keeps the toolkit running after the last window closes, so later tests can still run
            // FX code.
            Platform.setImplicitExit(false)
        }
    }
}
