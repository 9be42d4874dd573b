package unnamed

/**
 * Who wrote a message of an AI conversation.
 */
enum class MessageRole {
    USER,
    ASSISTANT,
    SYSTEM
}
