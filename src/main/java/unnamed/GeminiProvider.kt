/*
 * Works with the Gemini HTTP API: it streams a conversation as AiEvents, lists model names, and
 * turns conversations into JSON request bodies. stream runs StreamRequestProducer2 inside a
 * channelFlow and passes it this provider. The provider's internal helpers buildRequestBody,
 * parseEvent and toTokenUsage all use its Json instance. parseEvent reports parse failures on that
 * same flow scope. listModels calls the API through the injected HttpClient, and
 * config.endpointUrl overrides baseUrl when it is set.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent
import com.alravia.common_ai.provider.impl.gemini.http.GeminiModelsResponse
import com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.URLBuilder
import io.ktor.http.path
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class GeminiProvider(
  internal val baseUrl: String = "https://generativelanguage.googleapis.com",
  internal val settings: ProviderSettings,
  private val httpClient: HttpClient,
  private val json: Json,
) : AiProvider {
  override fun toString(): String {
      return name
}
  
  val name: String = "Gemini"
  private val apiKeyUrl: String = "https://aistudio.google.com/app/api-keys"

  override suspend fun stream(config: AiConfig, conversation: AiConversation): Flow<AiEvent> {
      // The returned flow is cold, so each collection starts a new producer. Events the producer
      // sends reach the collector through this channelFlow scope.
      return channelFlow { with(StreamRequestProducer2(this@GeminiProvider, config, conversation)) { produce() } }
}

  // Parse errors are reported on the flow as an error event instead of being thrown.
  internal suspend fun parseEvent(data: String, scope: ProducerScope<AiEvent>): GeminiEvent? {
      try {
          // Whitespace around the data is trimmed before decoding. On failure, the raw untrimmed
          // data goes into the error message and null is returned, so callers have to skip that
          // event.
          return json.decodeFromString<GeminiEvent>(data.trim())
      } catch (e: Exception) {
          scope.send(AiErrorEvent(RuntimeException("failed to parse Gemini event [$data]", e)))
      }
      return null
}

  internal fun toTokenUsage(event: GeminiEvent): TokenUsage? {
      // Returns null when the event carries no usage block.
      val usage = event.usage ?: return null
      // Only input and output counts come from the event; the cache counts are 0.
      return TokenUsage(usage.inputTokens, 0L, 0L, 0L, usage.outputTokens)
}

  override suspend fun listModels(config: AiConfig): List<String> {
      val text = httpClient.prepareGet {
          // A non-null config.endpointUrl replaces baseUrl, and the API key is sent in the query
          // string as key.
          val urlBuilder = URLBuilder(config.endpointUrl ?: baseUrl)
          urlBuilder.path("v1beta/models")
          parameter("key", config.apiKey)
          url(urlBuilder.buildString())
      }.execute { it.bodyAsText() }
      try {
          // For example, models/gemini-x becomes gemini-x. Names without that prefix pass through
          // unchanged, and the list is sorted alphabetically.
          return json.decodeFromString<GeminiModelsResponse>(text).models
              .map { it.name.removePrefix("models/") }
              .sorted()
      } catch (e: Exception) {
          // The whole response body is kept in the message so the text that failed to parse can be
          // seen.
          throw RuntimeException("failed to parse Gemini models response [$text]", e)
      }
}

  override fun isConfigured(config: AiConfig): Boolean {
      // Only checks that a key and a model are set.
      return config.apiKey != null && config.model != null
}

  private fun roleName(role: MessageRole): String {
      // System messages are sent with the user role, so they appear in the request as ordinary
      // user turns.
      return when (role) {
          MessageRole.USER -> "user"
          MessageRole.ASSISTANT -> "model"
          MessageRole.SYSTEM -> "user"
      }
}

  internal fun buildRequestBody(conversation: AiConversation, thinkingLevel: Int?): String {
      // Messages keep their order, and each one becomes a single content entry with one text part.
      val contents = conversation.messages.map { message ->
          when (val content = message.content) {
              is AiContent.Text -> GeminiRequest.Content(
                  roleName(message.role),
                  listOf(GeminiRequest.Content.Part(content.text))
              )
          }
      }
      // Thinking level mapped to a token budget; unknown levels send no generation config.
      val thinkingBudget = when (thinkingLevel) {
          // For example, level 2 gives a budget of 8000. Level 0 still sends a config, with a
          // budget of 0, while a null level sends none.
          0 -> 0
          1 -> 1024
          2 -> 8000
          3 -> 32000
          else -> null
      }
      val generationConfig = if (thinkingBudget != null) {
          // Only the thinking config is set here; the other two generation settings stay null.
          GeminiRequest.GenerationConfig(null, null, GeminiRequest.GenerationConfig.ThinkingConfig(thinkingBudget))
      } else {
          null
      }
      return json.encodeToString(GeminiRequest(contents, generationConfig))
}
  
  private val pricingUrl: String = "https://ai.google.dev/gemini-api/docs/pricing"
  private val cloudLabel: String = "Cloud"
  private val accountNoteHtml: String = """<html>Require an account by <a href='https://cloud.google.com'>Google</a>"""
}
