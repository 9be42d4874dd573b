package unnamed

import com.alravia.dbschema.config.system.Configuration
import javafx.concurrent.Task
import javafx.event.EventHandler
import javafx.geometry.Insets
import javafx.geometry.Orientation
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.control.ComboBox
import javafx.scene.control.Label
import javafx.scene.control.ListCell
import javafx.scene.control.TextArea
import javafx.scene.input.KeyEvent
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.scene.layout.Region
import javafx.scene.layout.VBox
import java.nio.file.Files
import kotlin.io.path.extension

/**
 * The AI assistant of a project window: the answer (ChatPane) above the question (AskPanelItem), docked
 * in the workspace. A question is sent to the active conversation and answered by an AiAskTask; the
 * conversations saved before are listed to reopen.
 */
class AppWindow(val workspace: Workspace2) {
    private val session = MessageBundle(AppWindow::class, this)
    private val prompt = TextArea()
    private val conversations = ComboBox<AiConversationFile>()
    private val statusBar = StatusBar()
    private val attachments = AttachmentsBox(this)
    private var task: AiAskTask? = null
    var activeConversation: ChatConversation = newSession(null)
        private set
    private val chatPane: ChatPane = ChatPane(this)

    /** The status line under the question: visible while a task reports on it. */
    class StatusBar : HBox() {
        private val label = Label()

        init {
            children.add(label)
            isVisible = false
        }

        fun messageLabel(): Label = label
    }

    init {
        session.registerFlag("flagCanAsk") { task?.isRunning != true }
        prompt.promptText = session.text("prompt")
        prompt.isWrapText = true
        prompt.prefRowCount = 4
        @Suppress("UNCHECKED_CAST")
        prompt.addEventFilter(KeyEvent.KEY_PRESSED, EnterKeyHandler(this) as EventHandler<in KeyEvent>)
        @Suppress("UNCHECKED_CAST")
        conversations.setCellFactory { ItemListCell() as ListCell<AiConversationFile> }
        @Suppress("UNCHECKED_CAST")
        conversations.buttonCell = ItemListCell() as ListCell<AiConversationFile>
        conversations.promptText = session.text("conversations")
        conversations.setOnAction { conversations.value?.let { open(it) } }
        listConversations()
        val branch = workspace.getLayout().addBranch(Orientation.VERTICAL, resizableWithParent = true)
        DockingHelper.openDockable(branch, chatPane)
        DockingHelper.openDockable(branch, AskPanelItem(this))
    }

    private fun newSession(file: AiConversationFile?) = ConversationSession(AiProviderSelector.loadSelectedProvider(), file)

    /** The saved conversations, newest first. */
    private fun listConversations() {
        val dir = AiClientRegistry.settingsProvider.conversationsDir
        val files = if (Files.isDirectory(dir)) Files.list(dir).use { paths ->
            paths.filter { it.extension == "conversation" }.toList().sortedByDescending { Files.getLastModifiedTime(it) }
        } else emptyList()
        conversations.items.setAll(files.map { ConversationFiles.openConversation(it) })
    }

    private fun open(file: AiConversationFile) {
        task?.cancel()
        activeConversation = newSession(file)
        chatPane.showHistory()
    }

    fun getSession(): MessageBundle = session

    fun chatPane(): ChatPane = chatPane

    fun conversation(): ChatConversation = activeConversation

    fun taskRunner(): MessageBundle = session

    fun statusBar(): StatusBar = statusBar

    fun buildBody(): Node = prompt.also { VBox.setVgrow(it, Priority.ALWAYS) }

    /** Opens the AI settings; the answer pane then tells what the chosen provider needs. */
    @ActionBinding
    fun settings() {
        AiSettingsDialog(workspace, this).showDialog()
    }

    fun refreshSettings() {
        chatPane.showHistory()
        session.refresh()
    }

    fun onTaskFinished() = session.refresh()

    /** Starts a new conversation; the one before stays in the list. */
    @ActionBinding
    fun newConversation() {
        task?.cancel()
        activeConversation = newSession(null)
        conversations.value = null
        chatPane.showWelcome()
    }

    /**
     * Cancels the running answer, or sends the question (after the attached schema scripts) to the active
     * conversation and returns the task that streams the answer.
     */
    @ActionBinding
    fun askOrCancel(): Task<*>? {
        task?.takeIf { it.isRunning }?.let {
            it.cancel()
            return null
        }
        val question = prompt.text.trim()
        if (question.isEmpty()) return null
        val conversation = activeConversation
        val system = Configuration.aiSystemMessage.getValue()
        if (conversation.messages.isEmpty() && !system.isNullOrBlank()) conversation.send(MessageRole.SYSTEM, system)
        conversation.send(MessageRole.USER, (attachments.getAttachmentNames() + question).joinToString("\n\n"))
        prompt.clear()
        attachments.clearAttachments()
        val fresh = conversations.value == null
        val ask = object : AiAskTask(this@AppWindow, conversation) {}
        ask.runningProperty().addListener { _, _, _ -> session.refresh() }
        task = ask
        if (fresh) listConversations()
        return ask
    }

    companion object {
        /** The saved conversations, a new one, and the settings. */
        @JvmStatic
        fun buildHeader(window: AppWindow): Node = HBox(
            4.0, window.conversations, window.session.createButton("newConversation"), window.session.createButton("settings"),
        ).apply {
            alignment = Pos.CENTER_LEFT
            HBox.setHgrow(window.conversations, Priority.ALWAYS)
            window.conversations.maxWidth = Double.MAX_VALUE
        }

        /** The schema scripts attached to the next question. */
        @JvmStatic
        fun buildFooter(window: AppWindow): Node = window.attachments

        @JvmStatic
        fun buildButtons(window: AppWindow): Node = HBox(4.0, window.statusBar, Region().also { HBox.setHgrow(it, Priority.ALWAYS) }, window.session.createButton("askOrCancel")).apply {
            alignment = Pos.CENTER_LEFT
            padding = Insets(4.0)
        }
    }
}
