package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse
import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * [AiProvider2] backed by OpenAI's streaming API.
 *
 * @param baseUrl Scheme + host used for API calls.
 * @param httpClient [HttpClient] used for the API calls.
 * @param json [Json] instance used to decode responses.
 */
public class OpenAiProvider(
    private val baseUrl: String = "https://api.openai.com",
    private val settings: ProviderConfig,
    private val httpClient: HttpClient,
    private val json: Json
) : AiProvider2 {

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

    public override suspend fun streamChat(
        config: AiProviderConfig,
        request: AiConversation
    ): Flow<AiEvent> = channelFlow {
        // The request is only prepared here; nothing is sent until execute runs inside the
        // launched coroutine.
        val statement = httpClient.prepareStreamingPost(
            url = "$baseUrl/v1/responses",
            apiKey = config.requiredApiKey,
            body = request.toOpenAiRequest(),
            json = json
        )
        // Reading runs as a child of the channelFlow, so the flow stays open until the stream ends
        // or the collector cancels.
        launch {
            statement.execute { response ->
                val channel = response.streamEvents()

                // isActive stops reading once the collector cancels; isClosedForRead ends the loop
                // when the server closes the stream.
                while (isActive && !channel.isClosedForRead) {
                    val event = channel.readUtf8Line()
                    if (event.isNullOrEmpty()) {
                        continue // skip empty line
                    }
                    // Only server-sent-event data lines carry payloads; other fields and comment
                    // lines are dropped.
                    if (!event.startsWith("data: ")) {
                        continue
                    }
                    // The [DONE] sentinel ends the stream before any JSON parse is tried.
                    if (event.equals("data: [DONE]")) {
                        break
                    }

                    val json = event.substring("data: ".length)
                    // A line that fails to parse is reported as an ErrorEvent and skipped, and the
                    // stream keeps going.
                    val completionEvent = parseEvent(json, this@channelFlow)
                    if (completionEvent == null) {
                        continue
                    }
                    // Usage goes out before any text event from the same line, whatever its type.
                    val usage = extractUsage(completionEvent)
                    if (usage != null) {
                        send(usage)
                    }

                    // Unlisted event types are ignored; a missing delta is sent as an empty
                    // string.
                    when (completionEvent.eventType) {
                        "response.reasoning_text.delta" -> {
                            send(
                                ReasoningEvent(
                                    model = request.model,
                                    delta = completionEvent.delta ?: ""
                                )
                            )
                        }

                        "response.content_part.added" -> {
                            send(MessageEvent(delta = completionEvent.delta ?: ""))
                        }

                        "response.output_text.delta" -> {
                            send(MessageEvent(delta = completionEvent.delta ?: ""))
                        }

                        else -> {

                        }
                    }

                }
            }

        }
    }

    /**
     * Never throws on bad JSON: it sends an ErrorEvent to ps and returns null instead.
     */
    private suspend fun parseEvent(json: String, ps: ProducerScope<AiEvent>): OpenAiStreamingEvent? {
        try {
            return this@OpenAiProvider.json.decodeFromString<OpenAiStreamingEvent>(json.trim())
        } catch (e: Exception) {
            ps.send(ErrorEvent(RuntimeException("failed to parse OpenAi event [${json}]", e)))
            return null
        }
    }

    private fun extractUsage(event: OpenAiStreamingEvent): ChatResponse? {
        val usage = event.response?.usage ?: return null
        // Cached input is split out of the prompt count: 1000 input tokens with 200 cached gives
        // promptTokens 800 and cacheReadTokens 200.
        return ChatResponse(
            promptTokens = usage.inputTokens - usage.inputTokensDetails.cachedTokens,
            cachePromptTokens = 0, // no write
            completionTokens = 0,
            cacheReadTokens = usage.inputTokensDetails.cachedTokens,
            reasoningTokens = usage.outputTokens, // include reasons
        )
    }

    public override suspend fun listModels(config: AiProviderConfig): List<String> {
        val statement = httpClient.prepareGet {
            url("$baseUrl/v1/models")
            header("Authorization", "Bearer ${config.requiredApiKey}")
        }

        val body: String =
            statement.execute { response ->
                // Check for errors?
                response.bodyAsText()
            }

        val responseList: OpenAiModelsResponse = json.decodeFromString(body)

        return responseList.data.map { it.id }.sorted()

    }

    /**
     * True only when both an API key and a model are set; neither value is checked further.
     */
    public override fun hasCredentials(config: AiProviderConfig): Boolean = config.apiKey != null && config.model != null
}
