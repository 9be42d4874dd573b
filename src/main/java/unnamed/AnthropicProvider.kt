/*
 * Connects the AiProvider2 interface to an HTTP messages API. stream opens a channelFlow and hands
 * its producer scope, together with this provider, to StreamRequestProducer. The internal
 * buildRequest and parseEvent are the request-shaping and line-decoding helpers at internal
 * visibility; parseEvent reports decode failures into the same flow as ErrorEvent. listModels
 * makes one GET request to the models endpoint with the key and version headers. isConfigured
 * checks only that a key and a model are set.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicMessage
import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicModelsResponse
import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.Json

class AnthropicProvider(
    internal val baseUrl: String = "https://api.anthropic.com",
    internal val settings: ProviderConfig,
    private val httpClient: HttpClient,
    private val json: Json
) : AiProvider2 {
    /**
     * toString also returns this name, so the provider prints under this label.
     */
    val name = "Claude"

    private val keysPageUrl = "https://platform.claude.com/settings/keys"

    private val docsPageUrl = "https://platform.claude.com/docs/en/about-claude/models/overview"
    private val label = "Cloud"
    override fun toString() = name

    private val accountNotice: String = "<html>Require an account by <a href='https://console.anthropic.com'>Anthropic</a>";


    override suspend fun stream(config: AiProviderConfig, conversation: AiConversation): Flow<AiEvent> =
        channelFlow { StreamRequestProducer(this@AnthropicProvider, config, conversation).invokeWithScope(this) }

    /**
     * Returns null instead of throwing on a malformed line, after sending an ErrorEvent into the
     * scope, so the caller can skip that line and keep consuming. send suspends while the channel
     * is full.
     */
    internal suspend fun parseEvent(line: String, scope: ProducerScope<AiEvent>): AnthropicEvent? {
        try {
            return json.decodeFromString<AnthropicEvent>(line.trim())
        }catch(e: Exception){
            scope.send(ErrorEvent(RuntimeException("failed to parse Claude event [$line]", e)))
        }
        return null
    }


    override suspend fun listModels(config: AiProviderConfig): List<String> {
        // An endpoint set in the config overrides baseUrl, and /v1/models is appended to whichever
        // one is used.
        val endpointUrl = config.endpointUrl ?: baseUrl
        return httpClient.prepareGet("$endpointUrl/v1/models") {
            header("x-api-key", config.apiKey)
            header("anthropic-version", "2023-06-01")
        }.execute { response ->
            val respBody = response.bodyAsText()
            // The body is read before the status check so that a failed response's text ends up in
            // the thrown message.
            if (!response.status.isSuccess()) throw RuntimeException("Anthropic models request failed with ${response.status}: $respBody")
            val modelsResponse = json.decodeFromString<AnthropicModelsResponse>(respBody)
            // Only model ids are kept, sorted alphabetically, so the result does not depend on the
            // server's ordering.
            modelsResponse.data.map { it.id }.sorted()
        }
    }

    /**
     * endpointUrl is not checked because listModels falls back to baseUrl. A blank key still
     * counts as configured.
     */
    override fun isConfigured(config: AiProviderConfig): Boolean =
        config.apiKey != null && config.model != null

    // --- Internal request building ---
    internal fun buildRequest(
        conversation: AiConversation,
        model: String,
        stream: Boolean = true,
        thinkingLevel: Int? = null
    ): AnthropicRequest {
        // Assigned exactly once in every when branch, which Kotlin's definite-assignment check
        // enforces before maxTokens is used below.
        val maxTokens: Int
        // Levels 1 to 3 enable thinking with a budget below maxTokens. For example, level 2 gives
        // maxTokens 16000 and budgetTokens 8000. Any other value, including null, sends no
        // thinking block and caps output at 1024 tokens.
        val thinking = when (thinkingLevel) {
            1 -> {
                maxTokens = 4096
                AnthropicRequest.AnthropicThinking(
                    type = "enabled",
                    budgetTokens = 1024
                )
            }

            2 -> {
                maxTokens = 16000
                AnthropicRequest.AnthropicThinking(
                    type = "enabled",
                    budgetTokens = 8000
                )
            }

            3 -> {
                maxTokens = 32000
                AnthropicRequest.AnthropicThinking(
                    type = "enabled",
                    budgetTokens = 16000
                )
            }

            else -> {
                maxTokens = 1024
                null
            }
        }

        return AnthropicRequest(
            model = model,
            stream = stream,
            maxTokens = maxTokens,
            messages = conversation.messages.map { msg ->
                AnthropicMessage(
                    role = roleToWire(msg.role),
                    content = when (val c = msg.content) {
                        is AiContent.Text -> c.text
                    }
                )
            },
            thinking = thinking
        )
    }

    /**
     * System messages go out with the user role, because this message list has no separate system
     * entry.
     */
    private fun roleToWire(role: MessageRole): String = when (role) {
        MessageRole.USER -> "user"
        MessageRole.ASSISTANT -> "assistant"
        MessageRole.SYSTEM -> "user"
    }
}
