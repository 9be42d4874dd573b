// Stand-in for the AI providers' HTTP APIs (OpenAI Responses, chat-completions as served by Azure
// OpenAI, DeepSeek, Grok, Mistral and Venice, Anthropic Messages, Gemini, Ollama, and the
// subscription's account server). It listens on 127.0.0.1 on the port given as first argument
// (0 picks a free one) and answers with text computed from the request: the last user message,
// word by word, after the model's name. Unknown models get 404 and a missing key 401, as the real
// services do. The subscription endpoints stand for the account server and always refuse.
package stubs.llm

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.InetSocketAddress
import java.net.URLDecoder

object LlmServer {
    val models = listOf("stand-in-small", "stand-in-large")

    fun start(port: Int): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return server
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 0)
        println("LLM stand-in listening on http://127.0.0.1:${server.address.port}")
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = ex.requestBody.readBytes().decodeToString()
        val request = if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body).jsonObject
        val key = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?: ex.requestHeaders.getFirst("x-api-key") ?: ex.requestHeaders.getFirst("X-API-Key")
            ?: ex.requestHeaders.getFirst("x-goog-api-key") ?: query["key"] ?: ex.requestHeaders.getFirst("api-key")
        when {
            path.startsWith("/ai/v1/") -> refuse(ex, path)
            path == "/api/tags" -> json(ex, 200, ollamaTags())
            path == "/api/chat" -> ollamaChat(ex, request)
            key.isNullOrBlank() -> json(ex, 401, error("missing API key"))
            path.endsWith("/models") && ex.requestMethod == "GET" ->
                json(ex, 200, if (path.startsWith("/v1beta")) geminiModels() else openAiModels())
            else -> {
                val model = request["model"]?.jsonPrimitive?.contentOrNull
                    ?: path.substringAfterLast("/models/", "").substringBefore(':').ifEmpty { null }
                    ?: models.first()
                if (model !in models) return json(ex, 404, error("model [$model] not found"))
                val words = answer(model, request)
                // Every route answers as a stream, whatever the request's stream field says. The
                // real chat-completions, Responses and Anthropic Messages APIs send a single JSON
                // object unless the request sets stream to true.
                when {
                    path.endsWith("/chat/completions") -> sse(ex, chatCompletions(model, words, request))
                    path == "/v1/responses" -> sse(ex, responses(words, request))
                    path == "/v1/messages" -> sse(ex, anthropic(words, request))
                    // Gemini's streamGenerateContent sends server-sent events only when the
                    // request asks for alt=sse and a JSON array otherwise; here it always gets
                    // events.
                    path.endsWith(":streamGenerateContent") -> sse(ex, gemini(words, request))
                    else -> json(ex, 404, error("no route for $path"))
                }
            }
        }
    }

    /** The answer, as chunks: the model's name, then the last user message word by word. */
    private fun answer(model: String, request: JsonObject): List<String> {
        val text = lastUserText(request)
        return listOf("$model:") + text.split(' ').filter { it.isNotEmpty() }.map { " $it" }
    }

    private fun lastUserText(request: JsonObject): String {
        val messages = (request["messages"] ?: request["input"] ?: request["contents"]) as? JsonArray ?: return ""
        val user = messages.map { it.jsonObject }.lastOrNull { it["role"]?.jsonPrimitive?.contentOrNull == "user" } ?: return ""
        return textOf(user["content"] ?: user["parts"])
    }

    private fun textOf(element: JsonElement?): String = when (element) {
        is JsonPrimitive -> element.contentOrNull.orEmpty()
        is JsonArray -> element.joinToString("") { textOf(it) }
        is JsonObject -> textOf(element["text"])
        else -> ""
    }

    /**
     * Counts only the words of the last user message, whereas the real services count tokens
     * across the whole prompt, including system text and earlier turns.
     */
    private fun inputTokens(request: JsonObject) = lastUserText(request).split(' ').count { it.isNotEmpty() }.toLong()

    private fun chatCompletions(model: String, words: List<String>, request: JsonObject) = words.map { word ->
        buildJsonObject {
            put("id", "chunk-${words.size}"); put("model", model); put("object", "chat.completion.chunk")
            putJsonArray("choices") { add(buildJsonObject { put("index", 0); putJsonObject("delta") { put("role", "assistant"); put("content", word) } }) }
        }.toString()
    } + buildJsonObject {
        put("id", "chunk-${words.size}"); put("model", model); put("object", "chat.completion.chunk")
        putJsonArray("choices") {}
        putJsonObject("usage") {
            put("prompt_tokens", inputTokens(request)); put("completion_tokens", words.size); put("total_tokens", inputTokens(request) + words.size)
            put("prompt_cache_hit_tokens", 0); put("prompt_cache_miss_tokens", inputTokens(request))
            putJsonObject("prompt_tokens_details") { put("cached_tokens", 0) }
        }
    }.toString() + "[DONE]"

    /**
     * Unlike the real Responses stream, the events carry no "event:" lines, there are no created
     * or in-progress events, and the completed response holds only the usage.
     */
    private fun responses(words: List<String>, request: JsonObject) = words.map { word ->
        buildJsonObject { put("type", "response.output_text.delta"); put("delta", word) }.toString()
    } + buildJsonObject {
        put("type", "response.completed")
        putJsonObject("response") {
            putJsonObject("usage") {
                put("input_tokens", inputTokens(request)); putJsonObject("input_tokens_details") { put("cached_tokens", 0) }
                put("output_tokens", words.size); putJsonObject("output_tokens_details") { put("reasoning_tokens", 0) }
                put("total_tokens", inputTokens(request) + words.size)
            }
        }
    }.toString()

    /**
     * Each event goes out as a bare data line, without the "event:" line naming its type that the
     * Anthropic stream sends. The content_block_start and content_block_stop events around the
     * deltas are also left out.
     */
    private fun anthropic(words: List<String>, request: JsonObject) =
        listOf(buildJsonObject { put("type", "message_start"); putJsonObject("message") { putJsonObject("usage") { put("input_tokens", inputTokens(request)); put("output_tokens", 0) } } }.toString()) +
            words.map { word ->
                buildJsonObject { put("type", "content_block_delta"); put("index", 0); putJsonObject("delta") { put("type", "text_delta"); put("text", word) } }.toString()
            } +
            buildJsonObject {
                put("type", "message_delta")
                putJsonObject("usage") {
                    put("input_tokens", inputTokens(request)); put("cache_creation_input_tokens", 0); put("cache_read_input_tokens", 0); put("output_tokens", words.size)
                }
            }.toString() +
            buildJsonObject { put("type", "message_stop") }.toString()

    private fun gemini(words: List<String>, request: JsonObject) = words.mapIndexed { i, word ->
        buildJsonObject {
            putJsonArray("candidates") { add(buildJsonObject { putJsonObject("content") { put("role", "model"); putJsonArray("parts") { add(buildJsonObject { put("text", word) }) } } }) }
            if (i == words.lastIndex) putJsonObject("usageMetadata") {
                put("promptTokenCount", inputTokens(request)); put("candidatesTokenCount", words.size); put("totalTokenCount", inputTokens(request) + words.size)
            }
        }.toString()
    }

    /**
     * Streams NDJSON whatever the request's stream field says; real Ollama streams by default but
     * answers with one JSON object when stream is false.
     */
    private fun ollamaChat(ex: HttpExchange, request: JsonObject) {
        val model = request["model"]?.jsonPrimitive?.contentOrNull
        if (model !in models) return json(ex, 404, error("model \"$model\" not found, try pulling it first"))
        val lines = answer(model!!, request).map { word ->
            buildJsonObject { put("model", model); putJsonObject("message") { put("role", "assistant"); put("content", word) }; put("done", false) }.toString()
        } + buildJsonObject { put("model", model); putJsonObject("message") { put("role", "assistant"); put("content", "") }; put("done", true) }.toString()
        send(ex, 200, "application/x-ndjson", lines.joinToString("") { it + "\n" })
    }

    private fun refuse(ex: HttpExchange, path: String) {
        if (path.endsWith("/chat")) sse(ex, listOf(buildJsonObject { put("@type", "ERROR_NO_USABLE_LICENSE") }.toString()))
        else json(ex, 403, error("no usable license"))
    }

    private fun openAiModels() = buildJsonObject {
        put("object", "list")
        putJsonArray("data") { models.forEach { add(buildJsonObject { put("id", it); put("object", "model"); put("created", 0); put("owned_by", "stand-in") }) } }
    }

    private fun geminiModels() = buildJsonObject {
        putJsonArray("models") { models.forEach { add(buildJsonObject { put("name", "models/$it"); put("version", "1"); put("displayName", it) }) } }
    }

    private fun ollamaTags() = buildJsonObject {
        putJsonArray("models") {
            models.forEach {
                add(buildJsonObject {
                    put("name", it); put("model", it); put("modified_at", "2026-01-01T00:00:00Z"); put("size", 0); put("digest", it)
                    putJsonObject("details") {
                        put("parent_model", ""); put("format", "gguf"); put("family", "stand-in"); putJsonArray("families") { add(JsonPrimitive("stand-in")) }
                        put("parameter_size", "0B"); put("quantization_level", "none")
                    }
                })
            }
        }
    }

    private fun error(message: String) = buildJsonObject { putJsonObject("error") { put("message", message) } }

    private fun sse(ex: HttpExchange, events: List<String>) =
        send(ex, 200, "text/event-stream", events.joinToString("") { "data: $it\n\n" })

    private fun json(ex: HttpExchange, status: Int, body: JsonElement) = send(ex, status, "application/json", body.toString())

    private fun send(ex: HttpExchange, status: Int, contentType: String, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", contentType)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
