package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent
import com.alravia.common_ai.provider.impl.venice.http.VeniceModelsResponse
import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.Json

class VeniceProvider(
    private val baseUrl: String = "https://api.venice.ai",
    private val settings: ProviderConfig,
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
    ): Flow<AiEvent> = channelFlow {
        // Read before the try, so a missing key fails the flow instead of becoming an ErrorEvent.
        val apiKey = config.requiredApiKey
        val request = buildRequest(conversation, config.model, stream = true, config.temperature)
        var usage: ChatResponse? = null
        try {
            httpClient.preparePost("$baseUrl/api/v1/chat/completions") {
                header("Authorization", "Bearer $apiKey")
                contentType(ContentType.Application.Json)
                accept(ContentType.Text.EventStream)
                setBody(request)
            }.execute { response ->
                val channel = response.bodyAsChannel()
                // Each read of up to 4096 bytes is decoded and split into lines on its own.
                while (!channel.isClosedForRead) {
                    val buffer = ByteArray(4096)
                    val read = channel.readAvailable(buffer)
                    if (read <= 0) break
                    val chunk = buffer.decodeToString(0, read)
                    for (line in chunk.lines()) {
                        val trimmed = line.trim()
                        // Only SSE "data: " lines carry payloads. Blank lines and other fields are
                        // skipped.
                        if (trimmed.isEmpty() || !trimmed.startsWith("data: ")) continue
                        val data = trimmed.removePrefix("data: ").trim()
                        // The sentinel is skipped rather than ending the loop. Reading stops when
                        // the channel closes or a read returns nothing.
                        if (data == "[DONE]") continue
                        // A payload that fails to parse is already reported by parseEvent and is
                        // then skipped, so streaming goes on.
                        val event = parseEvent(data, this) ?: continue
                        event.toText()?.let { send(TextChunkEvent(it)) }
                        // Later usage replaces earlier usage. Only the last one is sent, after the
                        // body ends.
                        event.toUsage()?.let { usage = it }
                        // Leaves only the line loop of this chunk. The outer read loop continues.
                        if (event.error != null) break
                    }
                }
            }
            // Usage comes before DoneEvent and only if some event carried it.
            usage?.let { send(UsageEvent(it.inputTokens, it.outputTokens, it.totalTokens)) }
            send(DoneEvent())
        } catch (e: Exception) {
            // Request and read failures become an ErrorEvent, and no DoneEvent follows them.
            send(ErrorEvent(e))
        }
    }

    private suspend fun parseEvent(data: String, scope: ProducerScope<AiEvent>): VeniceEvent? {
        return try {
            json.decodeFromString(VeniceEvent.serializer(), data.trim())
        } catch (error: Exception) {
            // The error is sent into the flow and null is returned, so the caller just skips this
            // line.
            scope.send(ErrorEvent(RuntimeException("failed to parse Venice event [$data]", error)))
            null
        }
    }

    /**
     * Takes the first choice whose delta has content. It is null when no choice has any.
     */
    private fun VeniceEvent.toText(): String? = choices.orEmpty().firstNotNullOfOrNull { choice -> choice.delta?.content }

    // Cached prompt tokens are reported apart from the uncached ones.
    private fun VeniceEvent.toUsage(): ChatResponse? = usage?.let { usage ->
        ChatResponse(
            inputTokens = usage.totalTokens - usage.promptTokensDetails.cachedTokens,
            outputTokens = 0,
            totalTokens = 0,
            cachedTokens = usage.promptTokensDetails.cachedTokens,
            llmTokens = usage.completionTokens,
        )
    }
    /**
     * Both the API key and the model must be set.
     */
    override fun supports(config: AiProviderConfig): Boolean = config.apiKey != null && config.model != null
    override suspend fun fetchModelIds(config: AiProviderConfig): List<String> {
        val apiKey = config.requiredApiKey
        val response = httpClient.get("$baseUrl/api/v1/models") {
            header("Authorization", "Bearer $apiKey")
        }.body<String>()
        // Model ids are returned sorted ascending.
        return json.decodeFromString(VeniceModelsResponse.serializer(), response).data.map { it.id }.sorted()
    }

    private fun buildRequest(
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
        stream_options = VeniceRequest.VeniceStreamOptions(include_usage = true),
        temperature = temperature,
    )

    /**
     * The when is exhaustive, so a new MessageRole will not compile until it is mapped here.
     */
    private fun roleName(role: MessageRole) = when (role) {
        MessageRole.USER -> "user"
        MessageRole.ASSISTANT -> "assistant"
        MessageRole.SYSTEM -> "system"
    }
}
