package unnamed

import com.alravia.common_ai.conversation.message.AiMessage

/**
 * The messages a provider answers to, oldest first.
 */
interface AiConversation {
    val messages: List<AiMessage>
}

typealias Conversation = AiConversation
typealias ChatPrompt = AiConversation
typealias ChatConversation = ConversationSession
