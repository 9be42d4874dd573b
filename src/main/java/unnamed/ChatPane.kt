/*
 * A docked, non-closable chat panel that renders AI answers as HTML in a web view and turns clicks
 * in that HTML into workspace actions. The page's alert messages arrive as a command and value,
 * and handleAction sends them to the annotated action methods, such as runQuery, edit, sync or
 * previewDiagram. appendMessage keeps committed HTML in a buffer and flags temporary chunks, so
 * that welcome text and streamed answers replace each other.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiMessage
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.sql.parser.DDLParser
import javafx.concurrent.Task
import javafx.scene.Node
import javafx.scene.layout.BorderPane
import kotlinx.coroutines.runBlocking

class ChatPane(val app: AppWindow)
    : BorderPane(), Dockable2 {
    private val messageBundle = MessageBundle(ChatPane::class, this)
    private val buffer = StringBuilder()
    /**
     * True when the last appended chunk was partial; the next appendMessage then empties the
     * buffer before drawing.
     */
    private var partialChunk = false
    private val view = ChatWebView()
    private val name = "Tools";
    private val sectionId = "AI Answer"

    override fun getLeafId(): String {
        return name
    }

    override fun getSide(): DockSide {
        return DockSide.CENTER
    }

    override fun isClosable(): Boolean {
        return false
    }

    override fun isFloatable(): Boolean {
        return false
    }

    override fun getHeader(): Node = AppContext.headerIcon().createNode()

    override fun getContent(): Node = getSelf()

    fun getSelf(): ChatPane {
        return this
    }

    init {
        id = sectionId
        // Once the page is ready the workspace connector runs, and page alerts carry a command and
        // value into handleAction.
        view.setOnReadyCallback {
            app.workspace.connector()
        }
        view.setAlertHandler { s, v ->
            handleAction(s, v)
        }
        view.loadHtml("<span class='muted'>AI answer</span>")
        center = view.webView
        // The welcome text replaces the placeholder and is marked partial, so the first real
        // answer clears it.
        showWelcome()
    }

    @ActionBinding
    fun reviewScript(script: String) {
        val tmpDir = AppPaths.tempDirectory().toFile()
        tmpDir.mkdirs()
        val tmpFile = tmpDir.resolve("ai_script_${System.currentTimeMillis()}.js")
        tmpFile.writeText(script)
        ScriptDialog(this, script).showDialog()
    }

    @ActionBinding
    fun edit(sql: String) {
        val tab = app.workspace.currentTab()
        val panel = tab.panel()
        panel.editor().setText(sql)
    }

    @ActionBinding
    fun runQuery(sql: String) {
        val tab = app.workspace.currentTab()
        val panel = tab.panel()
        // Unlike edit, this trims the SQL and then executes it in the current tab's panel.
        panel.editor().setText(sql.trim())
        panel.execute()
    }

    @ActionBinding
    fun clipboardCopy(sql: String) {
        val clipboard = javafx.scene.input.Clipboard.getSystemClipboard()
        val content = javafx.scene.input.ClipboardContent()
        content.putString(sql)
        clipboard.setContent(content)
        app.workspace.messages().showNotification(this.scene, "Copied to Clipboard")
    }

    @ActionBinding
    fun sync(sql: String): Task<*> {
        return SyncTask(this, sql, app.workspace)
    }

    @ActionBinding
    fun previewDiagram(ddl: String) {
        // DDL is parsed into a new Project named Clipboard that reuses the workspace project's
        // dbId, and the project's tables then fill the preview diagram.
        val p = Project("Clipboard", app.workspace.project().dbId)
        (DDLParser(p)).splitAndParse(ddl)
        val diagram = p.createDiagram("Preview")
        p.schemas.forEach { it.tables.forEach { diagram.attach(it) } }
        diagram.autoArrange(GroupMode.SIMPLE)
        app.workspace.openDiagram(diagram)
    }

    /**
     * Draws the buffer plus the chunk. A headerOnly chunk is shown but not stored. A partial chunk
     * is stored, but the next call wipes it along with everything before it. Example: with buffer
     * A, appending B as partial shows AB, and a later append of C shows only C.
     */
    fun appendMessage(chunk: String, clear: Boolean = false, headerOnly: Boolean = false, partial: Boolean = false) {
        if (clear || partialChunk) buffer.clear()
        val full = buffer.toString() + chunk
        view.loadHtml(full)
        if (!headerOnly) buffer.append(chunk)
        partialChunk = partial
    }

    fun showWelcome() {
        appendMessage(welcomeMessage(), clear = true, headerOnly = false, partial = true)
    }

    fun showHistory() {
        val messages = app.conversation().messages
        // Any user message means the whole history is rendered with blank lines between messages;
        // otherwise only the welcome text appears.
        val hasUserMessage = messages.any { it.role == MessageRole.USER }
        val welcome = if (hasUserMessage) {
            messages.joinToString("\n\n") { toDisplayText(it) }
        } else {
            welcomeMessage()
        }
        appendMessage(welcome, clear = true, headerOnly = false, partial = true)
    }

    private fun welcomeMessage(): String {
        val provider = AiProviderSelector.loadSelectedProvider()
        // Trial text is used when the default provider is both selected and active, setup text
        // when the selected provider is not ready, and standard text otherwise.
        val key = when {
            provider == AiClientRegistry.defaultProvider && AiProviderSelector.isDefaultProviderActive() -> "trialMessage.text"
            !AiProviderSettings.isReady(provider) -> "configureMessage.text"
            else -> "defaultAIMessage.text"
        }
        return messageBundle.text(key)
    }

    private fun toDisplayText(message: AiMessage): CharSequence = MessageHtmlRenderer.toHtml(message)

    private fun createTask(): Task<*> {
        return BackgroundTask(this)
    }

    fun selectDefaultModel() {
        val provider = AiProviderSelector.loadSelectedProvider()
        // A model is chosen only for subscription providers that have no default model set.
        if (provider !is SubscriptionAiProvider) return
        val existing = AiProviderSettings.defaultModel.effectiveValue
        if (!existing.isNullOrBlank()) return
        // runBlocking holds the calling thread until the model list arrives and the choice is
        // saved.
        runBlocking {
            val config = AiProviderSettings.buildRequest(provider)
            val models = provider.listModels(config)
            // One fixed model id is preferred when it is listed, otherwise the first model; an
            // empty list makes first() throw.
            val preferred = models.firstOrNull { it == "gpt-5.1" } ?: models.first()
            AiProviderSettings.defaultModel.setValue(preferred)
            AiProviderSettings.defaultConfig.save()
        }
    }

    private fun handleAction(command: String, value: String) {
        when (command) {
            "SETTINGS" -> app.settings()
            "SECURE" -> messageBundle.showMessage(scene, "secure")
            "REVIEW_SCRIPT" -> reviewScript(value)
            "RUN_QUERY" -> runQuery(value)
            "EDIT" -> edit(value)
            "SYNC" -> messageBundle.trackTask(sync(value))
            "TRIAL" -> {
                LicenseRegistrationDialog(scene, true).showDialog()
                messageBundle.runTask(createTask())
            }
            "PREVIEW_DIAGRAM" -> previewDiagram(value)
            "CLIPBOARD_COPY" -> clipboardCopy(value)
        }
    }
}
