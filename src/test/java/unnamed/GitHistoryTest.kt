/*
 * Tests three Git features of the project window: its history view, the clone dialog, and the
 * refusal of a folder outside any repository. Each test builds a real repository with JGit in a
 * JUnit temporary folder and copies the sample project file from the test resources. The UI is
 * driven through fx, with waitFor used wherever the work finishes after the call returns. The
 * window a test opens is found by comparing Window.getWindows before and after, and it is hidden
 * at the end.
 */
package unnamed

import javafx.scene.Scene
import javafx.scene.control.Labeled
import javafx.scene.layout.Pane
import javafx.stage.Window
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.lib.PersonIdent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.TimeUnit

/** The project window's Git > History: the commits of the project folder's repository, newest first. */
class GitHistoryTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() = startFx()
    }

    /**
     * A fresh folder for each test, so every repository and project file starts from nothing.
     */
    @TempDir
    lateinit var dir: File

    @Test
    fun historyOfTheProjectFolderShowsItsCommitsInOrder() {
        val file = File(dir, "history.dbs")
        // Three commits, each adding one note file under the same author and committer, so the
        // history's author cells can be counted as exactly three.
        Git.init().setDirectory(dir).call().use { git ->
            listOf("first", "second", "third").forEachIndexed { i, message ->
                File(dir, "note$i.txt").writeText(message)
                git.add().addFilepattern(".").call()
                val who = PersonIdent("Ada Tester", "ada@example.org")
                git.commit().setMessage(message).setAuthor(who).setCommitter(who).call()
            }
        }
        // The project file is written after the commits, so it lies in the repository's folder
        // without being committed.
        javaClass.getResourceAsStream("/sample.dbs")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        val before = fx { Window.getWindows().mapNotNull { it.scene as? Workspace2 }.toSet() }
        // OpenFileTask is built on the FX thread but run on the executor, and get blocks until it
        // has finished opening the window.
        MessageBundle.executorService.submit(fx { OpenFileTask(Scene(Pane()), file) }).get(30, TimeUnit.SECONDS)
        // The new window is the single Workspace2 that was not there before, so windows left open
        // by other tests don't match.
        val workspace = fx { Window.getWindows().mapNotNull { it.scene as? Workspace2 }.single { it !in before } }

        fx { workspace.history() }
        val view = fx { Window.getWindows().firstNotNullOf { it.scene?.root as? HistoryView } }
        // The cells render after the view shows, so the wait counts three author cells before the
        // assertions read them.
        waitFor("the history shows its commits") { view.commits.lookupAll(".table-cell").count { (it as Labeled).text == "Ada Tester" } == 3 }
        fx {
            assertEquals(listOf("third", "second", "first"), view.commits.items.map { it.shortMessage })
            val texts = view.commits.lookupAll(".table-cell").mapNotNull { (it as Labeled).text }
            assertTrue(texts.count { it == "Ada Tester" } == 3, texts.toString())
            // Some cell's text ends with two spaces followed by the newest commit's message.
            assertTrue(texts.any { it.endsWith("  third") }, texts.toString())
            view.scene.window.hide()
            workspace.window.hide()
        }
    }

    @Test
    fun cloneOpensTheProjectFileOfTheClone() {
        val repo = File(dir, "library").apply { mkdirs() }
        javaClass.getResourceAsStream("/sample.dbs")!!.use { input -> File(repo, "library.dbs").outputStream().use { input.copyTo(it) } }
        // One commit holding the project file, so the clone has a library.dbs to check out.
        Git.init().setDirectory(repo).call().use { it.add().addFilepattern(".").call(); it.commit().setMessage("library").setAuthor(PersonIdent("A", "a@example.org")).call() }
        val dialog = fx { GitCloneDialog(javafx.stage.Stage().apply { scene = Scene(Pane()); show() }) }
        // Posted without waiting for it to return; the test thread then polls until the dialog is
        // showing.
        javafx.application.Platform.runLater { dialog.showDialog() }
        waitFor("the clone dialog") { dialog.isShowing }
        fx {
            // The first text field takes the URL and the second the target folder; destructuring
            // fails if fewer than two fields are found.
            val (url, folder) = dialog.dialogPane.lookupAll(".text-field").map { it as javafx.scene.control.TextField }
            url.text = "file://${repo.path}"
            folder.text = File(dir, "clones").path
            (dialog.dialogPane.lookupButton(javafx.scene.control.ButtonType.OK) as javafx.scene.control.Button).fire()
        }
        val clone = File(dir, "clones/library/library.dbs")
        // The clone lands in clones/library, named after the source folder, and the wait ends once
        // some window's project file is the cloned library.dbs.
        waitFor("the clone's project window") { Window.getWindows().any { (it.scene as? Workspace2)?.project()?.file == clone } }
        fx { Window.getWindows().filter { it.scene is Workspace2 }.forEach { it.hide() } }
    }

    @Test
    fun aFolderOutsideARepositoryIsRefused() {
        // fx passes the block's error on through CompletableFuture.get, wrapped in an
        // ExecutionException, so the refusal is found as its cause.
        val e = assertThrows<java.util.concurrent.ExecutionException> { fx { HistoryView(dir) } }
        assertTrue(e.cause is IllegalArgumentException && e.cause!!.message!!.contains("not in a Git repository"))
    }
}
