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
  private val baseUrl: String = "https://generativelanguage.googleapis.com",
  private val settings: ProviderSettings,
  private val httpClient: HttpClient,
  private val json: Json,
) : AiProvider {
  override fun toString(): String {
      return name
}
  
  val name: String = "Gemini"
  private val apiKeyUrl: String = "https://aistudio.google.com/app/api-keys"

  override suspend fun assistantStreamFlow(config: AiConfig, conversation: AiConversation): Flow<AiEvent> {
      return channelFlow {
          val requestBody = buildRequestBody(conversation, config.thinkingLevel)
          // Each streamed line is parsed on its own. A line that fails to parse emits an error
          // event and is skipped. Only events that carry usage send anything.
          settings.streamLines(baseUrl, config, requestBody) { line ->
              val event = parseEvent(line, this@channelFlow) ?: return@streamLines
              usageOf(event)?.let { send(it) }
          }
      }
}

  // Parse errors are reported on the flow as an error event instead of being thrown.
  private suspend fun parseEvent(data: String, scope: ProducerScope<AiEvent>): GeminiEvent? {
      try {
          // Trimming drops surrounding whitespace and line breaks before decoding.
          return json.decodeFromString<GeminiEvent>(data.trim())
      } catch (e: Exception) {
          scope.send(AiErrorEvent(RuntimeException("failed to parse Gemini event [$data]", e)))
      }
      return null
}

  private fun usageOf(event: GeminiEvent): TokenUsage? {
      val usage = event.usage ?: return null
      // Only input, output and total counts come from the event. The two middle counts are always
      // 0.
      return TokenUsage(usage.inputTokens, 0L, 0L, usage.outputTokens, usage.totalTokens)
}

  override suspend fun listModels(config: AiConfig): List<String> {
      val text = httpClient.prepareGet {
          val urlBuilder = URLBuilder(baseUrl)
          urlBuilder.path("v1beta/models")
          // The API key goes in the "key" query parameter.
          parameter("key", config.apiKey)
          url(urlBuilder.buildString())
      }.execute { it.bodyAsText() }
      try {
          return json.decodeFromString<GeminiModelsResponse>(text).models
              .map { it.name.removePrefix("models/") }
              .sorted()
      } catch (e: Exception) {
          // The raw body is kept in the message so a bad response can be inspected.
          throw RuntimeException("failed to parse Gemini models response [$text]", e)
      }
}

  override fun isConfigured(config: AiConfig): Boolean {
      // Only provider and model are checked. An empty or missing apiKey still counts as
      // configured.
      return config.provider != null && config.model != null
}

  private fun roleName(role: MessageRole): String {
      return when (role) {
          MessageRole.USER -> "user"
          MessageRole.ASSISTANT -> "model"
          // Only "user" and "model" roles are produced, so system messages go out as user turns.
          MessageRole.SYSTEM -> "user"
      }
}

  private fun buildRequestBody(conversation: AiConversation, thinkingLevel: Int?): String {
      // This when must cover every AiContent type. A new subtype needs its own branch here.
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
          // Level 0 still sends a budget of 0. Level 2 sends 8000 tokens.
          0 -> 0
          1 -> 1024
          2 -> 8000
          3 -> 32000
          else -> null
      }
      val generationConfig = if (thinkingBudget != null) {
          // The two nulls leave the other generation settings unset.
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
