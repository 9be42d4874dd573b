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
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.utils.io.readUTF8Line

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.Json

/**
 * Chat provider for xAI Grok.
 */
class GrokProvider(
    private val apiKey: String,
    private val settings: ProviderConfig,
    private val httpClient: HttpClient,
    private val json: Json,
) : AiProvider2 {
    val name: String = "Grok"
    private val websiteUrl = "https://console.x.ai/"
    private val docsUrl = "https://docs.x.ai/docs"
    private val category = "Cloud"
    private val signupHtml =
        "<html>Require an account by <a href='https://console.x.ai'>Grok</a>"

    override fun toString() = name

    override suspend fun streamChat(
        config: AiProviderConfig,
        conversation: AiConversation,
    ): Flow<AiEvent> =
        channelFlow {
            val model = config.requiredModel
            // settings.reasoningEffort of 1, 2 or 3 maps to low, medium or high. Any other value,
            // including null, sends no effort.
            val request = buildRequest(conversation, model, stream = true, reasoningEffort = settings.reasoningEffort.reasoningEffortName())
            val url = "$apiKey/v1/chat/completions"
            val requestBody = json.encodeToString(GrokRequest.serializer(), request)

            httpClient
                .preparePost(url) {
                    header(HttpHeaders.Authorization, "Bearer ${config.requiredApiKey}")
                    setBody(requestBody)
                }.execute { response ->
                    val channel = response.bodyAsChannel()
                    while (!channel.isClosedForRead) {
                        // A null line means the body has ended. In that case the loop stops
                        // without sending DoneEvent.
                        val line = channel.readUTF8Line(32768) ?: break
                        if (line.isBlank()) {
                            continue
                        }
                        // The "data:" prefix is stripped when present, and other lines are parsed
                        // as they are. "[DONE]" ends the stream with DoneEvent.
                        val data = line.removePrefix("data:").trim()
                        if (data == "[DONE]") {
                            send(DoneEvent)
                            break
                        }
                        // A line that is not a valid event becomes an ErrorEvent, and reading
                        // continues with the next line.
                        val event = parseStreamEvent(data, this@channelFlow) ?: continue
                        val delta =
                            event.choices
                                .firstOrNull()
                                ?.delta
                                ?.content
                                .orEmpty()
                        // Chunks with no content, such as usage-only chunks, send no DeltaEvent.
                        if (delta.isNotEmpty()) {
                            send(DeltaEvent(delta))
                        }
                        // Usage is expected because the request sets includeUsage. Every chunk
                        // that carries usage sends its own UsageEvent.
                        toTokenUsage(event)
                            ?.let { send(UsageEvent(it)) }
                    }
                }
        }

    // Reports a line that cannot be parsed to the flow and yields null.
    private suspend fun parseStreamEvent(
        line: String,
        producer: ProducerScope<AiEvent>,
    ): GrokEvent? =
        try {
            json.decodeFromString(GrokEvent.serializer(), line.trim())
        } catch (e: Exception) {
            producer.send(
                ErrorEvent(
                    RuntimeException("failed to parse Grok event [$line]", e),
                ),
            )
            null
        }

    private fun toTokenUsage(event: GrokEvent): ChatResponse? {
        val usage = event.usage ?: return null
        val cached = usage.promptTokensDetails.cachedTokens
        // Cached tokens are taken out of the input count and reported on their own. For example,
        // promptTokens 1000 with 200 cached gives input 800 and cached 200.
        val input = (usage.promptTokens - cached).toLong()
        return ChatResponse(
            input,
            0L,
            0L,
            cached.toLong(),
            usage.completionTokens.toLong(),
        )
    }

    override suspend fun listModelIds(config: AiProviderConfig): List<String> {
        val apiKey = config.requiredApiKey
        val url = "${this.apiKey}/v1/models"
        val response =
            httpClient
                .prepareGet(url) {
                    header(HttpHeaders.Authorization, "Bearer $apiKey")
                }.execute()
        val responseBody = response.body<String>()
        // Model ids are returned sorted in natural string order.
        val models =
            json
                .decodeFromString(GrokModelsResponse.serializer(), responseBody)
                .models
                .map { it.id }
                .sorted()
        return models
    }

    /**
     * Only checks that a key and a model are set. No request is made, so an invalid key still
     * counts.
     */
    override fun hasCredentials(config: AiProviderConfig): Boolean = config.apiKey != null && config.model != null

    private fun buildRequest(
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
     * 1, 2 and 3 give low, medium and high. Null and any other value give null.
     */
    private fun Int?.reasoningEffortName(): String? =
        when (this) {
            1 -> "low"
            2 -> "medium"
            3 -> "high"
            else -> null
        }
}
