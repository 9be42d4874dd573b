/*
 * Connects the conversation layer to a chat completion HTTP API. stream turns a conversation into
 * a Flow of AiEvent by running StreamProducerLambda inside a channelFlow, whose producer scope is
 * the channel that parseEvent reports decoding failures into. buildRequest shapes conversation
 * messages into a streaming request, and toText and toUsage pull reply text and token counts out
 * of decoded events. listModels queries the models endpoint with a bearer key, and isConfigured
 * requires a key and a model.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent
import com.alravia.common_ai.provider.impl.venice.http.VeniceModelsResponse
import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.isSuccess
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.Json

class VeniceProvider(
    internal val baseUrl: String = "https://api.venice.ai",
    internal val settings: ProviderConfig,
    private val httpClient: HttpClient,
    private val json: Json
) : AiProvider2 {

    val name = "Venice"
    private val loginNotice = "<html>Require an account by <a href='https://venice.ai'>Venice AI</a>"
    private val settingsUrl = "https://venice.ai/settings/api"
    private val docsUrl = "https://docs.venice.ai/api-reference/endpoint/models/list"
    private val category = "Cloud"

    override fun toString() = name

    override suspend fun stream(
        config: AiProviderConfig,
        conversation: AiConversation,
    ): Flow<AiEvent> = channelFlow { StreamProducerLambda(this@VeniceProvider, config, conversation).runIn(this) }

    /**
     * The data is trimmed before decoding, and any decoding exception is sent into scope as an
     * ErrorEvent carrying the raw text and the cause, and null is returned rather than thrown.
     */
    internal suspend fun parseEvent(data: String, scope: ProducerScope<AiEvent>): VeniceEvent? {
        return try {
            json.decodeFromString(VeniceEvent.serializer(), data.trim())
        } catch (error: Exception) {
            scope.send(ErrorEvent(RuntimeException("failed to parse Venice event [$data]", error)))
            null
        }
    }

    /**
     * Takes the first choice whose delta has non-null content; null or empty choices give null.
     */
    private fun VeniceEvent.toText(): String? = choices.orEmpty().firstNotNullOfOrNull { choice -> choice.delta?.content }

    // Cached prompt tokens are reported apart from the uncached ones.
    internal fun VeniceEvent.toUsage(): ChatResponse? = usage?.let { usage ->
        ChatResponse(
            inputTokens = usage.promptTokens - usage.promptTokensDetails.cachedTokens,
            cacheCreationInputTokens = 0,
            cacheReadInputTokens = 0,
            cachedTokens = usage.promptTokensDetails.cachedTokens,
            outputTokens = usage.completionTokens,
        )
    }
    /**
     * Only null is rejected, so an empty key or model string still counts as configured.
     */
    override fun isConfigured(config: AiProviderConfig): Boolean = config.apiKey != null && config.model != null
    override suspend fun listModels(config: AiProviderConfig): List<String> {
        val apiKey = config.requiredApiKey
        // A custom endpointUrl in config replaces baseUrl, and the models path is appended to
        // whichever is chosen.
        val response = httpClient.get("${config.endpointUrl ?: baseUrl}/api/v1/models") {
            header("Authorization", "Bearer $apiKey")
        }.also { if (!it.status.isSuccess()) throw RuntimeException("Venice models request failed with ${it.status}: ${it.body<String>()}") }
            .body<String>()
        // Only each model's id is kept, sorted in natural string order, so ids b and a come back
        // as a then b.
        return json.decodeFromString(VeniceModelsResponse.serializer(), response).data.map { it.id }.sorted()
    }

    /**
     * Each message becomes a role string plus its plain text, and includeUsage is set so streamed
     * events can carry the usage block that toUsage converts.
     */
    internal fun buildRequest(
        conversation: AiConversation,
        model: String,
        stream: Boolean,
        temperature: Double?
    ): VeniceRequest = VeniceRequest(
        model = model,
        messages = conversation.messages.map { message ->
            when (val content = message.content) {
                is AiContent.Text -> VeniceRequest.VeniceMessage(role = roleName(message.role), content = content.text)
            }
        },
        stream = stream,
        streamOptions = VeniceRequest.VeniceStreamOptions(includeUsage = true),
        temperature = temperature,
    )

    /**
     * The when is exhaustive, so a new MessageRole value will not compile until it is given a wire
     * name here.
     */
    private fun roleName(role: MessageRole) = when (role) {
        MessageRole.USER -> "user"
        MessageRole.ASSISTANT -> "assistant"
        MessageRole.SYSTEM -> "system"
    }
}
