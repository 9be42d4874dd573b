package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.conversation.message.AiMessage
import com.alravia.common_ai.provider.impl.subscription.http.AiModel
import com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest
import com.alravia.common_ai.provider.impl.subscription.http.DbsStreamEvent
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class SubscriptionAiProvider(
    private val baseUrl: String,
    private val requester: ProviderConfig,
    private val httpClient: HttpClient,
    private val json: Json,
) : AiProvider2 {
    val name: String = "Subscription"
    private val docsUrl: String = "https://docs.example/documentation/"
    private val helpUrl: String = "https://docs.example/documentation/"
    private val vendor: String = "by Acme"


    /**
     * Shows the provider as "Subscription".
     */
    override fun toString(): String = name

    /**
     * Streams the chat events for [conversation]. Any failure is sent as an [ErrorEvent];
     * a [Complete] event is always sent at the end.
     */
    override suspend fun stream(config: AiConfig, conversation: Conversation): Flow<AiEvent> = channelFlow {
        try {
            val events = requester.stream { configureRequest(config, conversation, this) }
            // Events that fail to parse are dropped by mapNotNull, because parseEvent has already
            // sent their ErrorEvent.
            ChatEventFlow(
                events.mapNotNull { parseEvent(it, this) },
                this,
                config,
            ).collect()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled collector stops the flow instead of
            // receiving an ErrorEvent and a Complete.
            throw e
        } catch (e: Exception) {
            send(ErrorEvent(e))
        }
        // Reached after a successful stream and after an error alike, so Complete follows any
        // ErrorEvent; a rethrown cancellation skips it.
        send(Complete(null))
    }

    /**
     * Configure Ktor request with the given AI configuration and conversation model.
     *
     * @param config         The provided configuration for the AI.
     * @param conversation   The conversation model containing messages to be included in the request.
     * @param builder        Ktor HTTP request builder.
     */
    private fun configureRequest(config: AiConfig, conversation: Conversation, builder: HttpRequestBuilder) {
        builder.method = HttpMethod.Post
        builder.url("$baseUrl/ai/v1/chat")
        // Same header as listModels uses.
        builder.header("X-API-Key", config.requiredApiKey)
        builder.contentType(ContentType.Application.Json)
        builder.setBody(buildRequest(conversation, config.requiredModel))
    }

    private fun buildRequest(conversation: Conversation, model: String): DbsChatStreamRequest = DbsChatStreamRequest(
        model = model,
        inputs = conversation.messages.map { it.toInputItem() },
    )

    private fun AiMessage.toInputItem(): DbsChatStreamRequest.InputItem =
        DbsChatStreamRequest.InputItem(
            role = this.role.toRole(),
            content = when (val c = this.content) {
                is AiContent.Text -> DbsChatStreamRequest.InputItem.TextContent(c.text)
            },
        )

    private fun MessageRole.toRole(): DbsChatStreamRequest.InputItem.Role = when (this) {
        MessageRole.SYSTEM -> DbsChatStreamRequest.InputItem.Role.SYSTEM
        MessageRole.USER -> DbsChatStreamRequest.InputItem.Role.USER
        MessageRole.ASSISTANT -> DbsChatStreamRequest.InputItem.Role.ASSISTANT
    }


    /**
     * Parses a JSON string [json] into a corresponding [DbsStreamEvent] object or null if parsing fails.
     * If parsing fails, it sends an error event to the provided [scope].
     *
     * @param json the JSON string to be parsed.
     * @param scope the coroutine scope to which the error event is sent if parsing fails.
     * @return the parsed [DbsStreamEvent] object or null if parsing fails.
     */
    private suspend fun parseEvent(json: String, scope: ProducerScope<AiEvent>): DbsStreamEvent? = try {
        // Surrounding whitespace and line breaks are trimmed before decoding.
        this.json.decodeFromString<DbsStreamEvent>(json.trim())
    } catch (e: Exception) {
        // A bad event does not end the stream; later events are still parsed and delivered.
        scope.send(ErrorEvent(RuntimeException("failed to parse event [$json]", e)))
        null
    }

    /**
     * Retrieves a list of model names available to the subscription.
     *
     * Sends a GET request to the models endpoint and throws if the
     * response status is not OK.
     *
     * @param config Configuration containing the API key.
     * @return Sorted list of available model names.
     */
    override suspend fun listModels(config: AiConfig): List<String> {
        val body = httpClient.prepareGet("$baseUrl/ai/v1/models") {
            header("X-API-Key", config.requiredApiKey)
        }.execute { response ->
            if (response.status != HttpStatusCode.OK) {
                throw RuntimeException("failed to list Subscription models: ${response.status} - ${response.bodyAsText()}")
            }
            response.bodyAsText()
        }

        // Only the ids are kept, sorted ascending; an empty JSON array yields an empty list.
        return json.decodeFromString<List<AiModel>>(body)
            .map { it.apiId }
            .sorted()
    }

    /**
     * A blank key or a missing model counts as not configured.
     */
    override fun isConfigured(config: AiConfig): Boolean =
        !config.apiKey.isNullOrBlank() && config.model != null

}
