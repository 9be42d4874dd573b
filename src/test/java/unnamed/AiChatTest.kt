/*
 * Opens real project windows and drives their chat pane as a user would: it types into the text
 * area, fires the Ask button and clicks the buttons in the answer's HTML. The provider is
 * localProvider, selected once for the class and pointed at an LlmServer on a free port; each test
 * sets the model it needs through the same settings. Answers stream in asynchronously, so the
 * tests poll the WebView's body HTML or the conversation's messages, for up to twenty seconds,
 * until the expected text appears. The windows still open are hidden when the class ends.
 */
package unnamed

import com.alravia.dbschema.diagram.model.TreeSelection
import com.alravia.dbschema.schema.Project
import com.sun.net.httpserver.HttpServer
import javafx.scene.control.Button
import javafx.scene.control.ComboBox
import javafx.scene.control.TextArea
import javafx.scene.input.Clipboard
import javafx.scene.web.WebView
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import stubs.llm.LlmServer
import java.nio.file.Path

/**
 * The AI chat of a project window against the provider stand-in (stubs/llm-server), reached through
 * the Ollama provider's endpoint setting.
 */
class AiChatTest {
    companion object {
        private lateinit var server: HttpServer

        @JvmStatic
        @BeforeAll
        fun start(@TempDir home: Path) {
            // Set before the toolkit, the server and any settings are used, so the files they
            // write go to the temporary directory.
            System.setProperty("app.home", home.toString())
            startFx()
            server = LlmServer.start(0)
            val provider = AiClientRegistry.localProvider
            // The provider is chosen once here, ahead of every project window the tests open.
            AiProviderSelector.saveSelectedProvider(provider)
            setting("endpoint", "http://127.0.0.1:${server.address.port}")
        }

        /**
         * Writes the raw text of the localProvider setting with this key; first throws if the
         * provider has no such setting.
         */
        private fun setting(key: String, value: String) =
            AiProviderSettings.configFor(AiClientRegistry.localProvider).settings().first { it.key == key }.setRawValue(value)

        @JvmStatic
        @AfterAll
        fun stop() {
            server.stop(0)
            // toList copies the window list first, because hiding a window removes it from
            // Window.getWindows while the loop runs.
            fx { Window.getWindows().toList().forEach { it.hide() } }
        }
    }

    /**
     * Builds and shows a Workspace2 for a new project on the FX thread and hands it back to the
     * test thread.
     */
    private fun openProjectWindow(): Workspace2 = fx { Workspace2(Stage(), Project("Chat", "PostgreSQL")).also { (it.window as Stage).show() } }

    /**
     * Reads the chat WebView's body through JavaScript, returning an empty string while the
     * document has no body yet.
     */
    private fun page(workspace: Workspace2): String =
        fx { (workspace.getLayout().findNodes(ChatPane::class.java).single().center as WebView).engine.executeScript("document.body ? document.body.innerHTML : ''") as String }

    /**
     * Fills the first .text-area in the window and fires the button whose text is Ask.
     */
    private fun ask(workspace: Workspace2, question: String) = fx {
        (workspace.root.lookup(".text-area") as TextArea).text = question
        (workspace.root.lookupAll(".button").first { (it as Button).text == "Ask" } as Button).fire()
    }

    /**
     * Polls every 100 ms for up to 20 s; the error carries the last page, so a failure shows what
     * did render.
     */
    private fun awaitPage(workspace: Workspace2, text: String): String {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            if (page(workspace).contains(text)) return page(workspace)
            Thread.sleep(100)
        }
        throw AssertionError("No [$text] in the chat: ${page(workspace)}")
    }

    @Test
    fun `a question asked in the chat gets the streamed answer rendered, and its conversation reopens`() {
        setting("model", "stand-in-small")
        val workspace = openProjectWindow()
        ask(workspace, "list the `orders` table")
        // The server echoes the question, and Markdown turns its backticks into a code element,
        // hence <code> in the expected page.
        val html = awaitPage(workspace, "stand-in-small: list the <code>orders</code> table")
        assertTrue(html.contains("question-bubble"), html)

        // A second window lists the saved conversation, titled with the question minus its
        // backticks; choosing it must render the same answer again.
        val again = openProjectWindow()
        fx {
            @Suppress("UNCHECKED_CAST")
            val conversations = again.root.lookupAll(".combo-box").first() as ComboBox<AiConversationFile>
            assertEquals("list the orders table", conversations.items.first().title)
            conversations.value = conversations.items.first()
        }
        awaitPage(again, "stand-in-small: list the <code>orders</code> table")
    }

    @Test
    fun `the buttons on an answer's code block copy it and preview its diagram`() {
        setting("model", "stand-in-small")
        val workspace = openProjectWindow()
        ask(workspace, "Try:\n\n```sql\nCREATE TABLE items (id int PRIMARY KEY);\n```")
        val chat = fx { workspace.getLayout().findNodes(ChatPane::class.java).single() }
        val deadline = System.currentTimeMillis() + 20_000
        // Waits until the conversation holds an assistant message, then until the page shows the
        // block's end, so the block's buttons exist before any is clicked.
        while (chat.app.conversation().messages.none { it.role == MessageRole.ASSISTANT } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        awaitPage(workspace, "KEY);")
        // Clicks the first button whose onclick begins with the given function name.
        fun click(action: String) = fx {
            (chat.center as WebView).engine.executeScript("document.querySelectorAll('button[onclick^=\"$action\"]')[0].click()")
        }
        click("aiClipboardCopy")
        // The clipboard gets the block's text, ending with its newline.
        assertEquals("CREATE TABLE items (id int PRIMARY KEY);\n", fx { Clipboard.getSystemClipboard().string })
        click("aiPreviewDiagram")
        // The preview opens a single DiagramView named Preview whose project holds only the table
        // the DDL declares.
        val diagram = fx { workspace.getLayout().findNodes(DiagramView::class.java).single().diagram }
        assertEquals("Preview", diagram.name)
        assertEquals(listOf("items"), diagram.project.schemas.flatMap { it.tables }.map { it.name })
    }

    @Test
    fun `a merge of DDL that can't be read is told and takes its progress away`() {
        setting("model", "stand-in-small")
        val workspace = openProjectWindow()
        // UNIQUE () names no columns, so the sync action cannot read this DDL.
        ask(workspace, "Merge:\n\n```sql\nCREATE TABLE t (a int, UNIQUE ());\n```")
        val chat = fx { workspace.getLayout().findNodes(ChatPane::class.java).single() }
        waitFor("the answer") { chat.app.conversation().messages.any { it.role == MessageRole.ASSISTANT } }
        awaitPage(workspace, "());")
        fx { (chat.center as WebView).engine.executeScript("document.querySelectorAll('button[onclick^=\"aiSync\"]')[0].click()") }
        // The error is told in a dialog: a Stage whose scene root is a DialogPane.
        waitFor("the error is told") { Window.getWindows().any { (it as? Stage)?.scene?.root is javafx.scene.control.DialogPane } }
        // The status bar, which shows the merge's progress, must be hidden again after the
        // failure.
        assertTrue(fx { !chat.app.statusBar().isVisible })
    }

    @Test
    fun `a table's DDL attached to the question goes to the provider with it`() {
        setting("model", "stand-in-small")
        val project = Project("Shop", "PostgreSQL")
        val table = project.createSchema("public").createTable("orders")
        val workspace = fx { Workspace2(Stage(), project).also { (it.window as Stage).show() } }
        // Walks the scene graph level by level from the root until a level has no children, and
        // takes the only AttachmentsBox found.
        val box = fx { generateSequence(listOf<javafx.scene.Node>(workspace.root)) { nodes -> nodes.flatMap { (it as? javafx.scene.Parent)?.childrenUnmodifiable.orEmpty() }.ifEmpty { null } }.flatten().filterIsInstance<AttachmentsBox>().single() }
        fx { box.generateAttachment(TreeSelection(listOf(table))) }
        val deadline = System.currentTimeMillis() + 20_000
        // The attachment is generated asynchronously, so the test waits for its name to appear
        // before asking.
        while (fx { box.getAttachmentNames().isEmpty() } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        ask(workspace, "Explain")
        // The server echoes the whole question, so CREATE TABLE in the answer shows the table's
        // DDL went with Explain; afterwards the attachment list is empty.
        assertTrue(awaitPage(workspace, "Explain</p>").contains("stand-in-small: CREATE TABLE"), page(workspace))
        assertTrue(fx { box.getAttachmentNames().isEmpty() })
    }

    @Test
    fun `a provider's error status shows in the chat`() {
        // An unknown model makes the server answer 404, which the chat shows in a strong element.
        setting("model", "nope")
        val workspace = openProjectWindow()
        ask(workspace, "hello")
        assertTrue(awaitPage(workspace, "<strong>").contains("Failed to connect to NDJSON endpoint: 404"), page(workspace))
    }
}
