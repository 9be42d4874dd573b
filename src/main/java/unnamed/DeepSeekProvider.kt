/*
 * Connects the app's AI provider interface to a chat HTTP API that streams its replies. Streaming
 * runs inside a channelFlow: a ChatStreamProducer is given this provider, the per-call config and
 * the conversation, and it emits AiEvents into the flow's scope. listModels makes one
 * authenticated GET request and returns the sorted model ids. The internal helpers can be called
 * by other code in the module: buildRequest turns a conversation into a request body, parseEvent
 * decodes one raw event string, and toUsage turns an event's usage block into a ChatResponse.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.provider.impl.deepseek.http.DeepseekModelsResponse
import com.alravia.common_ai.provider.impl.deepseek.http.DeepseekRequest
import com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Provider connecting to DeepSeek.
 * Requires an account and an API key from https://platform.deepseek.com/api_keys
 */
class DeepSeekProvider(
    internal val baseUrl: String = "https://api.deepseek.com",
    internal val config: ProviderConfig,
    private val client: HttpClient,
    private val json: Json,
) : AiProvider2 {

    /**
     * toString returns this value.
     */
    val name: String = "DeepSeek"
    private val keysUrl: String = "https://platform.deepseek.com/api_keys"
    private val pricingUrl: String = "https://api-docs.deepseek.com/quick_start/pricing"
    private val type: String = "Cloud"
    private val signupNote: String = "<html>Require an account by <a href='https://platform.deepseek.com'>DeepSeek</a>"

    /**
     * The config parameter is the per-call AiProviderConfig and hides the constructor's
     * ProviderConfig property inside this method.
     */
    override suspend fun stream(config: AiProviderConfig, conversation: AiConversation): Flow<AiEvent> = channelFlow { ChatStreamProducer(this@DeepSeekProvider, config, conversation).startProducer(this) }

    /**
     * Fetches the ids of the available models, sorted.
     */
    override suspend fun listModels(config: AiProviderConfig): List<String> {
        return client.prepareRequest {
            method = HttpMethod.Get
            // An endpointUrl set in the config takes precedence over baseUrl, so a custom host
            // still gets the same /v1/models path.
            url("${config.endpointUrl ?: baseUrl}/v1/models")
            header("Authorization", "Bearer ${config.requiredApiKey}")
        }.execute { response ->
            val bodyText = response.bodyAsText()
            // The body is read before the status check so that the body text can go into the
            // exception message. Any non-2xx status throws instead of returning an empty list.
            if (!response.status.isSuccess()) throw RuntimeException("DeepSeek models request failed with ${response.status}: $bodyText")
            val modelsResponse = json.decodeFromString<DeepseekModelsResponse>(bodyText)
            // The ids are sorted as plain strings, so "model-10" comes before "model-2".
            modelsResponse.models.map { it.id }.sorted()
        }
    }

    override fun isConfigured(config: AiProviderConfig): Boolean {
        // Only null is checked here, so an empty key or model still counts as configured.
        return config.apiKey != null && config.model != null
    }

    internal fun buildRequest(conversation: AiConversation, model: String, stream: Boolean): DeepseekRequest {
        // The when is used as an expression and has no else branch, so any new AiContent subtype
        // will need its own branch here before this code compiles.
        val messages = conversation.messages.map { message ->
            when (val content = message.content) {
                is AiContent.Text -> DeepseekRequest.DeepseekMessage(
                    role = message.role.roleName(),
                    content = content.text
                )
            }
        }
        return DeepseekRequest(
            model = model,
            stream = stream,
            messages = messages
        )
    }

    /**
     * Gives the lowercase role strings that go into each request message.
     */
    private fun MessageRole.roleName(): String {
        return when (this) {
            MessageRole.USER -> "user"
            MessageRole.ASSISTANT -> "assistant"
            MessageRole.SYSTEM -> "system"
        }
    }

    internal suspend fun parseEvent(
        data: String,
        scope: ProducerScope<AiEvent>,
    ): StreamingDeepSeekEvent? {
        return try {
            val trim = data.trim()
            // The text is trimmed before decoding, but the error message below quotes the
            // untrimmed data.
            json.decodeFromString<StreamingDeepSeekEvent>(trim)
        } catch (e: Exception) {
            // A bad event does not stop the stream. The error is sent into the flow as an
            // ErrorEvent, and null tells the caller to skip this event.
            scope.send(ErrorEvent(RuntimeException("failed to parse DeepSeek event [$data]", e)))
            null
        }
    }

    internal fun toUsage(event: StreamingDeepSeekEvent): ChatResponse? {
        val usage = event.usage
        return if (usage == null) {
            null
        } else {
            // Cache hits are taken out of the prompt count and reported in their own slot. For
            // example, 100 prompt tokens with 30 cache hits gives 70 and 30, and the second and
            // third slots are fixed at 0.
            ChatResponse(
                usage.promptTokens - usage.promptCacheHitTokens,
                0,
                0,
                usage.promptCacheHitTokens,
                usage.completionTokens,
            )
        }
    }

    override fun toString(): String {
        return name
    }
}
