package unnamed

/**
 * What a provider's stream sends: text chunks, an error, then the end with its usage.
 */
sealed interface AiEvent

typealias AgentEvent = AiEvent
typealias GenerativeAiEvent = AiEvent
typealias ChatEvent = AiEvent
typealias StreamOutputEvent = AiEvent
typealias ChatStreamChunk = AiEvent
typealias TextChunk = TextChunkEvent
typealias ErrorChunk = ErrorEvent
typealias AiErrorEvent = ErrorEvent
typealias ChatErrorEvent = ErrorEvent
typealias Complete = CompleteEvent
typealias AiCompletedEvent = CompleteEvent
typealias ChatCompletedEvent = CompleteEvent
