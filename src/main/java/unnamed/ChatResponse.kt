package unnamed

/**
 * Token usage of one answer: input, cache writes (5 minutes, 1 hour), cache reads and output.
 */
data class ChatResponse(
    val inputTokens: Long,
    val cacheCreationInputTokens: Long,
    val cacheReadInputTokens: Long,
    val cachedTokens: Long,
    val outputTokens: Long,
)

typealias TokenUsage = ChatResponse
typealias ChatUsage = ChatResponse
typealias ChatResult = ChatResponse
