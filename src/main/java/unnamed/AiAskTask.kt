/*
 * Runs one AI request for a chat conversation as a JavaFX background task and mirrors its progress
 * into the chat pane. Construction renders the latest user message. call() then blocks the worker
 * thread in runConversation while a ChatStreamSession collects the stream. Text passed to
 * publishMessage reaches the pane through the message property listener as an incremental append.
 * On success answerBuffer is stored as an assistant message; on failure the exception type decides
 * the reaction.
 */
package unnamed

import com.vladsch.flexmark.util.sequence.Escaping
import javafx.concurrent.Task
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import org.apache.logging.log4j.LogManager
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

abstract class AiAskTask(
    private val chatSession: AppWindow,
    val conversation: ChatConversation,
) : Task<Unit>() {
    internal val answerBuffer = SyncTextBuilder()

    /**
     * Written on the worker thread by runConversation and read by cancelled(), which JavaFX
     * invokes on the application thread, hence volatile.
     */
    @Volatile
    private var job: Job? = null

    companion object {
        private val LOG = LogWrapper(LogManager.getLogger(javaClass.name.replace("\$Companion", "")))
    }

    init {
        val text = conversation.messages.lastOrNull { it.role == MessageRole.USER }

        if (text != null) {
            appendToAnswerPane(MessageHtmlRenderer.toHtml(text))
        }
    }

    init {
        messageProperty().addListener { _, _, newValue: String? ->
            appendToAnswerPane(newValue!!, isIncremental = true)
        }
    }

    private fun appendToAnswerPane(
        content: String,
        isIncremental: Boolean = false,
        isError: Boolean = false,
        includeMessage: Boolean = false,
    ) {
        // Guards each append, so a task whose conversation is no longer active keeps running but
        // stops drawing into the visible pane.
        if (isCancelled || conversation !== chatSession.activeConversation) return
        chatSession.chatPane().appendMessage(content, isError, isIncremental, includeMessage)
    }

    protected open fun runConversation() {
        val newJob = Job()
        job = newJob
        val firstTokenTs = Ref.LongRef().apply { element = System.currentTimeMillis() }

        // The fresh Job becomes the parent of the blocking coroutine, so cancelling it from
        // cancelled() ends the collection and lets call() return.
        runBlocking(newJob) {
            val session = ChatStreamSession(this@AiAskTask, firstTokenTs)
            session.collectStream(this)
        }
    }

    internal fun publishMessage(text: String) = updateMessage(text)

    override fun cancelled() {
        super.cancelled()
        job?.cancel()
    }

    /**
     * Request settings come from the provider loaded by AiProviderSelector, independently of the
     * provider argument that performs the streaming.
     */
    internal suspend fun streamCompletion(
        provider: AiProvider2,
        conversation: ChatConversation,
    ): Flow<AiEvent> =
        provider.stream(
            AiProviderSettings.buildRequest(AiProviderSelector.loadSelectedProvider()),
            conversation,
        )

    override fun succeeded() {
        if (isCancelled || conversation !== chatSession.activeConversation) return
        conversation.send(MessageRole.ASSISTANT, answerBuffer.toString())
        appendToAnswerPane(answerBuffer.toString())
    }

    override fun failed() {
        // Coroutine cancellation surfaces as java.util.concurrent.CancellationException, so a
        // cancelled stream ends quietly without an error message.
        val caughtException = exception ?: return
        when (caughtException) {
            is CancellationException -> Unit
            is LicenseException -> chatSession.settings()
            else -> {
                LOG.d(caughtException) { "AI ask task failed" }
                appendToAnswerPane(
                    "<strong>${Escaping.escapeHtml(caughtException.localizedMessage.toString(), false)}</strong>",
                    isError = true,
                    includeMessage = true,
                )
            }
        }
    }

    public override fun call() = runConversation()
}
