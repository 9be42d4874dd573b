/*
 * Implements a chat provider that streams completions over HTTP and lists the models available.
 * stream posts the conversation as a streaming request through StreamTransport, drops blank lines,
 * and decodes each remaining line into a MistralEvent. It then hands those events and the producer
 * scope to MistralEventParsingFlow and keeps that flow's first value as the usage. Every run of
 * the flow ends with AiCompletedEvent carrying that usage or null. Failures other than
 * cancellation are sent as AiErrorEvent instead of being thrown. listModels uses the plain
 * HttpClient rather than the stream transport.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent
import com.alravia.common_ai.provider.impl.mistral.http.MistralModelsResponse
import com.alravia.common_ai.provider.impl.mistral.http.MistralRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException

class MistralProvider(
    private val baseUrl: String,
    private val transport: StreamTransport,
    private val httpClient: HttpClient,
    private val json: Json,
) : AiProvider2 {

    val name = "Mistral"

    private val docsUrl = "https://www.mistral.ai/docs"

    private val modelsUrl = "https://www.mistral.ai/docs/models"

    private val category = "Cloud"

    private val description = """<html>Requires an account at <a href='https://www.mistral.ai/'>Mistral</a>"""

    override fun toString(): String = name

    override suspend fun stream(
        config: AiProviderConfig,
        conversation: AiConversation
    ): Flow<AiEvent> = channelFlow {
        // Stays null if the request fails or the parsing flow emits nothing, and the completion
        // event is still sent with null.
        var usage: ChatResponse? = null
        try {
            val lines = transport.stream {
                method = HttpMethod.Post
                // A configured endpointUrl replaces baseUrl as the prefix, and both get
                // "/v1/chat/completions" appended.
                url("${config.endpointUrl ?: baseUrl}/v1/chat/completions")
                header(HttpHeaders.Authorization, "Bearer ${config.requiredApiKey}")
                contentType(ContentType.Application.Json)
                setBody(buildRequest(conversation, config.requiredModel, true))
            }
            val events = lines
                .filter { it.isNotBlank() }
                .mapNotNull { parseEvent(it, this@channelFlow) }
            usage = MistralEventParsingFlow(events, this@MistralProvider, this)
                .firstOrNull()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // After the error is sent, control falls through, so a completion event still follows.
            send(AiErrorEvent(e))
        }
        send(AiCompletedEvent(usage))
    }

    // reports a parse failure to the scope and skips the event
    private suspend fun parseEvent(data: String, scope: ProducerScope<AiEvent>): MistralEvent? {
        try {
            return json.decodeFromString<MistralEvent>(data.trim())
        } catch (t: Exception) {
            scope.send(AiErrorEvent(RuntimeException("failed to parse Mistral event [$data]", t)))
        }
        return null
    }

    /**
     * Splits prompt tokens into uncached and cached parts. For example, 100 prompt tokens with 30
     * cached and 20 completion tokens give inputTokens 70, cachedTokens 30 and outputTokens 20,
     * with both cache-creation and cache-read counts fixed at 0.
     */
    internal fun MistralEvent.toUsage(): ChatResponse? {
        val usage = usage ?: return null

        val input = usage.promptTokens
        val cacheRead = usage.promptTokensDetails.cachedTokens
        val output = usage.completionTokens

        return ChatResponse(
            inputTokens = input - cacheRead,
            cacheCreationInputTokens = 0,
            cacheReadInputTokens = 0,
            cachedTokens = cacheRead,
            outputTokens = output,
        )
    }

    /**
     * A non-success status throws with the status and the response body text. Otherwise the body
     * is decoded and only the model ids are returned, sorted alphabetically.
     */
    override suspend fun listModels(config: AiProviderConfig): List<String> {
        return httpClient
            .get("${config.endpointUrl ?: baseUrl}/v1/models") {
                header(HttpHeaders.Authorization, "Bearer ${config.requiredApiKey}")
            }.also { if (!it.status.isSuccess()) throw RuntimeException("Mistral models request failed with ${it.status}: ${it.body<String>()}") }
            .body<String>()
            .let { json.decodeFromString<MistralModelsResponse>(it) }
            .data
            .map { it.id }
            .sorted()
    }

    /**
     * Only checks that an API key and a model are set. The endpoint is optional because baseUrl is
     * the fallback.
     */
    override fun isConfigured(config: AiProviderConfig): Boolean =
        config.apiKey != null && config.model != null

    private fun buildRequest(
        conversation: AiConversation,
        model: String,
        stream: Boolean
    ): MistralRequest =
        MistralRequest(
            model = model,
            stream = stream,
            messages = conversation.messages.map { message ->
                when (val content = message.content) {
                    is AiContent.Text -> MistralRequest.MistralMessage(
                        role = roleName(message.role),
                        content = content.text
                    )
                }
            },
        )

    /**
     * Maps each role to the lowercase role name written into the request.
     */
    private fun roleName(role: MessageRole): String = when (role) {
        MessageRole.USER -> "user"
        MessageRole.ASSISTANT -> "assistant"
        MessageRole.SYSTEM -> "system"
    }
}
