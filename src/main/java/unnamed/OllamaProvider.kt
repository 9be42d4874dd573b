/*
 * Talks to a chat server over HTTP to stream chat replies as AiEvent values, list models and check
 * configuration. stream builds the chat request from the conversation and sends it through
 * config.sendRequest. It then collects the result through a chain of flow wrappers that receive
 * this provider and the producer scope. parseEvent turns one trimmed response line into an
 * OllamaEvent with the shared Json instance, reporting lines it cannot decode into that scope.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.provider.impl.ollama.http.OllamaChatMessage
import com.alravia.common_ai.provider.impl.ollama.http.OllamaChatRequest
import com.alravia.common_ai.provider.impl.ollama.http.OllamaEvent
import com.alravia.common_ai.provider.impl.ollama.http.OllamaModelsResponse

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class OllamaProvider(
    private val config: ProviderConfig,
    private val httpClient: HttpClient,
    private val json: Json,
) : AiProvider2 {

    val name = "Ollama"
    private val websiteUrl = "https://ollama.com"
    private val libraryUrl = "https://ollama.com/library"
    private val tagline = "Can run locally"
    private val descriptionHtml = "<html>Ollama can be <a href='https://ollama.com/'>installed</a> locally."

    override suspend fun stream(aiConfig: AiProviderConfig, conversation: AiConversation): Flow<AiEvent> = channelFlow {
        try {
            // collect() drives the whole wrapper chain; the request goes to the endpoint's
            // /api/chat path with streaming on.
            CollectingFlow(ProcessingFlow(BlankFilteringFlow(config.sendRequest {
                method = HttpMethod.Post
                url("${aiConfig.requiredEndpointUrl}/api/chat")
                contentType(ContentType.Application.Json)
                setBody(buildRequest(conversation, aiConfig.requiredModel, stream = true, aiConfig.thinking))
            }), this@OllamaProvider, this), this)
                .collect()
        } catch (c: CancellationException) {
            // Cancellation is rethrown so the flow stops instead of reporting it as an ErrorEvent.
            throw c
        } catch (e: Exception) {
            send(ErrorEvent(e))
        }
        // Sent after success and after a caught failure alike, so collectors see a completion
        // either way; a cancellation skips it.
        send(CompleteEvent(null))
    }

    /**
     * Reads the optional endpointUrl and returns model names in ascending sort order.
     */
    override suspend fun listModels(aiConfig: AiProviderConfig): List<String> =
        httpClient.get("${aiConfig.endpointUrl}/api/tags").body<OllamaModelsResponse>().models
            .map { it.name }.sorted()

    override fun isConfigured(aiConfig: AiProviderConfig) =
        aiConfig.endpointUrl != null && aiConfig.model != null

    // --- Request builder ---

    private fun buildRequest(conversation: AiConversation, model: String, stream: Boolean, thinking: Int?) = OllamaChatRequest(
        model = model,
        messages = conversation.messages.map { message ->
            when (val content = message.content) {
                is AiContent.Text -> OllamaChatMessage(roleName(message.role), content.text)
            }
        },
        stream = stream,
        think = when (thinking) {
            // Thinking level maps to think: null leaves it unset, 0 turns it off, and any other
            // value, for example 2, turns it on.
            null -> null
            0 -> false
            else -> true
        } ,
        options = when (thinking) {
            // Only level 1 also attaches options, built from 0.3; level 2 sends think true with no
            // options.
            1 -> OllamaChatRequest.OllamaOptions(0.3)
            else -> null
        },
    )

    // --- Stream parsing ---

    internal suspend fun parseEvent(line: String, scope: ProducerScope<AiEvent>): OllamaEvent? {
        val event: OllamaEvent
        try {
            event = line.trim()
                .let {
                    json.decodeFromString<OllamaEvent>( it)
                }
        } catch (e: Exception) {
            // A line that fails to decode becomes an ErrorEvent carrying the raw line and the
            // cause, and null is returned instead of throwing.
            scope.send(ErrorEvent(RuntimeException("failed to parse Ollama event [$line]", e)))
            return null
        }

        return event
    }

    private fun roleName(role: MessageRole) = when (role) {
        MessageRole.USER -> "user"
        MessageRole.ASSISTANT -> "assistant"
        MessageRole.SYSTEM -> "system"
    }

    override fun toString() = name
}
