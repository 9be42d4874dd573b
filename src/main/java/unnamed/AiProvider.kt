package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * An AI service: streams the answer to a conversation and lists the service's models.
 */
interface AiProvider {
    suspend fun stream(config: AiProviderConfig, conversation: AiConversation): Flow<AiEvent>

    suspend fun listModels(config: AiProviderConfig): List<String>

    fun isConfigured(config: AiProviderConfig): Boolean

    /** The provider's settings file name. */
    fun configName(): String = toString()

    /** Opens a new conversation file named after its first message. */
    fun createConversation(title: String): AiConversationFile =
        ConversationFiles.createConversation(AiClientRegistry.settingsProvider.conversationsDir, title)
}

typealias AiProvider2 = AiProvider
typealias AiConfig = AiProviderConfig
