/*
 * Talks to the Grok HTTP API for a chat layer. stream wraps a StreamCompletionProducer, which is
 * given this instance, in a channelFlow. buildRequest turns a conversation into a GrokRequest that
 * always asks for usage data. parseStreamEvent decodes one stream line with the shared Json and
 * sends an ErrorEvent instead of throwing, and toTokenUsage maps an event's usage into a
 * ChatResponse. listModels is a separate authorized GET that returns model ids in sorted order.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.provider.impl.grok.http.GrokEvent
import com.alravia.common_ai.provider.impl.grok.http.GrokModelsResponse
import com.alravia.common_ai.provider.impl.grok.http.GrokRequest
import com.alravia.common_ai.provider.impl.grok.http.GrokRequest.GrokStreamOptions

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.Json

/**
 * Chat provider for xAI Grok.
 */
class GrokProvider(
    internal val baseUrl: String,
    internal val settings: ProviderConfig,
    private val httpClient: HttpClient,
    private val json: Json,
) : AiProvider2 {
    /**
     * Also the value toString returns.
     */
    val name: String = "Grok"
    private val websiteUrl = "https://console.x.ai/"
    private val docsUrl = "https://docs.x.ai/docs"
    private val category = "Cloud"
    private val signupHtml =
        "<html>Require an account by <a href='https://console.x.ai'>Grok</a>"

    override fun toString() = name

    /**
     * Each collection of the returned flow builds a fresh StreamCompletionProducer that emits into
     * the channelFlow scope. The flow completes once collectInScope returns.
     */
    override suspend fun stream(
        config: AiProviderConfig,
        conversation: AiConversation,
    ): Flow<AiEvent> =
        channelFlow { StreamCompletionProducer(this@GrokProvider, config, conversation).collectInScope(this) }

    // Reports a line that cannot be parsed to the flow and yields null.
    internal suspend fun parseStreamEvent(
        line: String,
        producer: ProducerScope<AiEvent>,
    ): GrokEvent? =
        try {
            // The line is trimmed before decoding, and any Exception, serialization errors
            // included, is caught.
            json.decodeFromString(GrokEvent.serializer(), line.trim())
        } catch (e: Exception) {
            // The error message quotes the raw, untrimmed line and keeps the original exception as
            // its cause.
            producer.send(
                ErrorEvent(
                    RuntimeException("failed to parse Grok event [$line]", e),
                ),
            )
            // The caller gets null only after the error has been sent into the flow.
            null
        }

    internal fun toTokenUsage(event: GrokEvent): ChatResponse? {
        // Returns null when the event carries no usage block.
        val usage = event.usage ?: return null
        val cached = usage.promptTokensDetails.cachedTokens
        // Cached prompt tokens are taken out of the prompt count. For example, promptTokens 100
        // with 30 cached gives an input of 70 and a cached value of 30, with completionTokens
        // passed last and the second and third arguments fixed at 0. The subtraction is done in
        // Int before widening to Long.
        val input = (usage.promptTokens - cached).toLong()
        return ChatResponse(
            input,
            0L,
            0L,
            cached.toLong(),
            usage.completionTokens.toLong(),
        )
    }

    override suspend fun listModels(config: AiProviderConfig): List<String> {
        val apiKey = config.requiredApiKey
        // An endpoint set in the config takes precedence over baseUrl, and the path is appended
        // as-is.
        val url = "${config.endpointUrl ?: baseUrl}/v1/models"
        val response =
            httpClient
                .prepareGet(url) {
                    header(HttpHeaders.Authorization, "Bearer $apiKey")
                }.execute()
        // The body is read as text before the status check so that a failure message can include
        // it.
        val responseBody = response.body<String>()
        if (!response.status.isSuccess()) throw RuntimeException("Grok models request failed with ${response.status}: $responseBody")
        // Only each model's id is kept, sorted in natural String order.
        val models =
            json
                .decodeFromString(GrokModelsResponse.serializer(), responseBody)
                .models
                .map { it.id }
                .sorted()
        return models
    }

    /**
     * Checks only that an API key and a model are present, not that either is accepted by the
     * service.
     */
    override fun isConfigured(config: AiProviderConfig): Boolean = config.apiKey != null && config.model != null

    /**
     * streamOptions requests usage whatever the stream flag is. Messages keep their conversation
     * order, each role becomes its lowercase API name, and each message's text becomes its
     * content.
     */
    internal fun buildRequest(
        conversation: AiConversation,
        model: String,
        stream: Boolean,
        reasoningEffort: String?,
    ): GrokRequest =
        GrokRequest(
            model = model,
            stream = stream,
            streamOptions = GrokStreamOptions(includeUsage = true),
            messages =
                conversation.messages.map { message ->
                    GrokRequest.GrokMessage(
                        role = message.role.roleName(),
                        content =
                            when (val content = message.content) {
                                is AiContent.Text -> content.text
                            },
                    )
                },
            reasoningEffort = reasoningEffort,
        )

    private fun MessageRole.roleName(): String =
        when (this) {
            MessageRole.USER -> "user"
            MessageRole.ASSISTANT -> "assistant"
            MessageRole.SYSTEM -> "system"
        }

    /**
     * Levels 1, 2 and 3 map to low, medium and high; null or any other number yields null.
     */
    internal fun Int?.reasoningEffortName(): String? =
        when (this) {
            1 -> "low"
            2 -> "medium"
            3 -> "high"
            else -> null
        }
}
