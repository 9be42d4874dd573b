/*
 * Streams chat conversations through an Azure OpenAI chat-completions endpoint as a flow of
 * AiEvent values. stream opens a channelFlow and runs an AzureChatFlowProducer on it, handing over
 * this provider. Internal members build the streaming request, decode each event's JSON and turn
 * reported token counts into a ChatResponse.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent
import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiRequest
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.Json

class AzureOpenAiProvider(
    internal val client: AiHttpClient,
    private val jsonSerializer: Json,
) : AiProvider2 {
    val name: String = "AzureOpenAi"
    private val docUrl: String =
        "https://learn.microsoft.com/en-us/azure/api-management/api-management-authenticate-authorize-azure-openai"
    private val helpUrl: String = docUrl
    private val category: String = "Cloud"
    private val sampleEndpoint: String =
        "<html>Sample Endpoint: https://sample.openai.azure.com/openai/deployments/{deployment-name}/chat/completions?api-version=2024-10-21"

    override fun toString(): String = name

    /**
     * The producer is invoked with the channel scope, so whatever it sends reaches the collector
     * of the returned flow.
     */
    override suspend fun stream(config: AiProviderConfig, conversation: AiConversation): Flow<AiEvent> =
        channelFlow<AiEvent> { AzureChatFlowProducer(this@AzureOpenAiProvider, config, conversation)(this) }

    /**
     * Failures are not thrown. The raw text is wrapped in an ErrorEvent sent on the scope, and
     * null tells the caller to skip that event.
     */
    internal suspend fun parseEvent(
        json: String,
        scope: ProducerScope<AiEvent>
    ): AzureOpenAiEvent? = try {
        jsonSerializer.decodeFromString(AzureOpenAiEvent.serializer(), json.trim())
    } catch (ex: Exception) {
        val errorEvent = ErrorEvent(
            RuntimeException(
                "failed to parse Azure OpenAI event [$json]",
                ex
            )
        )
        scope.send(errorEvent)
        null
    }

    /**
     * Returns null when the event has no usage. Cached prompt tokens are split out: promptTokens
     * 100 with 40 cached gives inputTokens 60 and cachedTokens 40.
     */
    internal fun toUsage(event: AzureOpenAiEvent): ChatResponse? =
        event.usage?.let {
            ChatResponse(
                inputTokens = it.promptTokens - it.promptTokensDetails.cachedTokens,
                cacheCreationInputTokens = 0,
                cacheReadInputTokens = 0,
                cachedTokens = it.promptTokensDetails.cachedTokens,
                outputTokens = it.completionTokens,
            )
        }

    /**
     * No models are listed; the deployment in the endpoint URL names the model.
     */
    override suspend fun listModels(config: AiProviderConfig): List<String> =
        emptyList()

    /**
     * Requires both an API key and an endpoint URL.
     */
    override fun isConfigured(config: AiProviderConfig): Boolean =
        config.apiKey != null && config.endpointUrl != null

    /**
     * Usage reporting is always requested, and messages keep their conversation order.
     */
    internal fun toRequest(conversation: AiConversation, stream: Boolean = true) =
        AzureOpenAiRequest(
            stream = stream,
            streamOptions = AzureOpenAiRequest.AzureOpenAiStreamOptions(
                includeUsage = true
            ),
            messages = conversation.messages.map {
                when (val content = it.content) {
                    is AiContent.Text -> {
                        AzureOpenAiRequest.AzureMessage(
                            role = roleName(it.role),
                            content = content.text,
                        )
                    }
                }
            }
        )

    /**
     * Maps each MessageRole to the lowercase role string the request carries.
     */
    private fun roleName(role: MessageRole) = when (role) {
        MessageRole.SYSTEM -> "system"
        MessageRole.USER -> "user"
        MessageRole.ASSISTANT -> "assistant"
    }
}
