/*
 * Holds a conversation's messages in memory under one lock and mirrors every added message to a
 * backing conversation file. Without a backend, messages only pile up until the first user text
 * message, which makes the provider create one and hand it the whole history.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.conversation.message.AiMessage

class ConversationSession(
    private val provider: AiProvider,
    private var backend: AiConversationFile?
) : AiConversation {

    private val lock = Any()
    private val messageList = mutableListOf<AiMessage>()

    init {
        backend?.readMessages()?.let {
            messageList += it
        }
    }

    override val messages: List<AiMessage>
        get() = synchronized(lock) {
            messageList.toList()
        }

    fun send(
        role: MessageRole,
        text: String
    ) {
        addMessage(AiMessage(role, AiContent.Text(text)))
    }

    fun addMessage(message: AiMessage) {
        synchronized(lock) {
            messageList += message
            routeMessage(message)
        }
    }

    private fun routeMessage(message: AiMessage) {
        backend?.let {
            it.appendMessage(message)
            return
        }

        if (message.role != MessageRole.USER) return

        val text = (message.content as? AiContent.Text)?.text ?: return

        // The first user text message opens the conversation and receives the history so far
        val created = provider.createConversation(text)
        backend = created
        // The snapshot already holds the triggering message, because addMessage appends before
        // routing, and re-entering the lock works because JVM monitors are reentrant.
        created.appendMessages(messages)
    }
}
