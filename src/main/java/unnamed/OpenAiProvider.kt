/*
 * Implements AiProvider2 for OpenAI. Streaming chat is delegated to ChatStreamProducer2, which
 * runs inside a channel flow. The class also supplies internal helpers that parse one raw event
 * and turn usage into token counts. Parse failures are not thrown; they are sent into the same
 * flow as error events. Model listing and the configuration check read the per-call
 * AiProviderConfig, and listing falls back to baseUrl when no endpoint is set.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse
import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.Json

/**
 * [AiProvider2] backed by OpenAI's streaming API.
 *
 * @param baseUrl Scheme + host used for API calls.
 * @param httpClient [HttpClient] used for the API calls.
 * @param json [Json] instance used to decode responses.
 */
public class OpenAiProvider(
    internal val baseUrl: String = "https://api.openai.com",
    internal val settings: ProviderConfig,
    private val httpClient: HttpClient,
    private val json: Json
) : AiProvider2 {

    /**
     * Display name, which toString also returns.
     */
    public val name: String = "OpenAI"
    private val apiKeysUrl: String = "https://platform.openai.com/account/api-keys"
    private val modelsDocsUrl: String = "https://platform.openai.com/docs/models/compare"
    private val category: String = "Cloud"
    private val registrationHtml: String =
        "<html>Require an account by <a href='https://chatgpt.com/'>Open Ai</a>"
    private val registrationRequired: Boolean = true


    public override fun toString():String{
        return name
    }

    /**
     * Each collection starts a fresh channel flow, whose producer scope is handed to a new
     * ChatStreamProducer2 built from this provider, the config and the conversation.
     */
    public override suspend fun stream(
        config: AiProviderConfig,
        request: AiConversation
    ): Flow<AiEvent> = channelFlow { ChatStreamProducer2(this@OpenAiProvider, config, request)(this) }

    /**
     * Trims the raw text before decoding. Any exception becomes an ErrorEvent carrying that raw
     * text, which is sent into the flow, and the method returns null. send may suspend while the
     * channel is full.
     */
    internal suspend fun parseEvent(json: String, ps: ProducerScope<AiEvent>): OpenAiStreamingEvent? {
        try {
            // The this@OpenAiProvider qualifier is required because the json parameter shadows the
            // property.
            return this@OpenAiProvider.json.decodeFromString<OpenAiStreamingEvent>(json.trim())
        } catch (e: Exception) {
            ps.send(ErrorEvent(RuntimeException("failed to parse OpenAi event [${json}]", e)))
            return null
        }
    }

    internal fun extractUsage(event: OpenAiStreamingEvent): ChatResponse? {
        // Returns null when the event has no response or the response has no usage.
        val usage = event.response?.usage ?: return null
        // Cached tokens are split out of the input count: 1000 input tokens with 400 cached give
        // inputTokens 600 and cachedTokens 400.
        return ChatResponse(
            inputTokens = usage.inputTokens - usage.inputTokensDetails.cachedTokens,
            cacheCreationInputTokens = 0, // no write
            cacheReadInputTokens = 0,
            cachedTokens = usage.inputTokensDetails.cachedTokens,
            outputTokens = usage.outputTokens, // include reasons
        )
    }

    public override suspend fun listModels(config: AiProviderConfig): List<String> {
        val statement = httpClient.prepareGet {
            // endpointUrl overrides baseUrl when it is set, and the bearer header uses
            // requiredApiKey.
            url("${config.endpointUrl ?: baseUrl}/v1/models")
            header("Authorization", "Bearer ${config.requiredApiKey}")
        }

        val body: String =
            statement.execute { response ->
                // Fail on HTTP errors before parsing.
                val text = response.bodyAsText()
                // The body is read before the status check so that the failure message includes
                // the server's text.
                if (!response.status.isSuccess()) {
                    throw RuntimeException("OpenAi models request failed with ${response.status}: $text")
                }
                text
            }

        val responseList: OpenAiModelsResponse = json.decodeFromString(body)

        // Only the ids are returned, sorted in ascending string order whatever order the server
        // used.
        return responseList.data.map { it.id }.sorted()

    }

    /**
     * Requires both an API key and a model; no endpoint is needed because baseUrl has a default.
     */
    public override fun isConfigured(config: AiProviderConfig): Boolean = config.apiKey != null && config.model != null
}
