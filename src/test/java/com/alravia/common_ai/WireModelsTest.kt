/*
 * Pins the JSON shapes the AI code exchanges with providers and stores for conversations. It
 * encodes an Anthropic request to check its snake_case field names and how a null thinking block
 * is dropped. It decodes streamed Anthropic and OpenAI lines once their "data: " prefix is
 * removed, and shows which OpenAI usage fields have defaults and which are required. Finally, it
 * round-trips an AiMessage through AiMessageJson. Most decoding goes through providerJson, so the
 * results match the provider settings rather than the Json defaults.
 */
package com.alravia.common_ai

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.conversation.message.AiMessage
import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicMessage
import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicRequest
import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import unnamed.AiMessageJson
import unnamed.AnthropicRequestSerializer
import unnamed.MessageRole

class WireModelsTest {
    /** The settings AiClientRegistry gives the providers' Json. */
    private val providerJson = Json {
        isLenient = true
        ignoreUnknownKeys = true
        // With this off, null properties are left out when encoding. This is what makes the
        // thinking key vanish from the plain request below.
        explicitNulls = false
        // Properties that still hold their default value are written anyway, so an encoded request
        // always lists every non-null field.
        encodeDefaults = true
        classDiscriminator = "@type"
    }

    @Test
    fun anthropicRequestCarriesTheApiFieldNames() {
        // The expected text below is produced by the custom AnthropicRequestSerializer. This check
        // makes sure the serializer resolved for the type really is that object.
        assertSame(AnthropicRequestSerializer, serializer<AnthropicRequest>())
        val request = AnthropicRequest("claude", true, 16000, listOf(AnthropicMessage("user", "hi")),
            AnthropicRequest.AnthropicThinking("enabled", 8000))
        // This uses the default Json rather than providerJson, and expects the API's names
        // max_tokens and budget_tokens and the exact field order.
        assertEquals("""{"model":"claude","stream":true,"max_tokens":16000,"messages":[{"role":"user","content":"hi"}],""" +
                """"thinking":{"type":"enabled","budget_tokens":8000}}""", Json.encodeToString(request))

        // With thinking set to null and explicitNulls off, the key disappears. Decoding then reads
        // the absent key back as null, so the copy compares equal.
        val plain = providerJson.encodeToString(request.copy(thinking = null))
        assertFalse(plain.contains("thinking"), plain)
        assertEquals(request.copy(thinking = null), providerJson.decodeFromString<AnthropicRequest>(plain))
    }

    @Test
    fun streamedEventLinesGiveTheirTextChunks() {
        val openAi = """data: {"type":"response.output_text.delta","item_id":"msg_1","output_index":0,"delta":"Hel"}"""
        // Streamed lines arrive in server-sent-event form, and removePrefix strips the "data: "
        // prefix so only the JSON payload is decoded.
        assertEquals("Hel", providerJson.decodeFromString<OpenAiStreamingEvent>(openAi.removePrefix("data: ")).delta)

        val anthropic = """data: {"type":"content_block_delta","index":0,"delta":{"type":"text_delta","text":"lo"}}"""
        val event = providerJson.decodeFromString<AnthropicEvent>(anthropic.removePrefix("data: "))
        // Comparing the pair checks the event type and the nested delta text in one assertion.
        // delta is nullable, so a missing block would show up as null.
        assertEquals("content_block_delta" to "lo", event.type to event.delta?.text)
    }

    @Test
    fun usageDetailsDefaultToZeroButTokenCountsAreRequired() {
        val completed = """{"type":"response.completed","response":{"usage":{"input_tokens":10,"output_tokens":5,"total_tokens":15}}}"""
        val usage = providerJson.decodeFromString<OpenAiStreamingEvent>(completed).response!!.usage!!
        // The usage object has no details objects, so cachedTokens and reasoningTokens fall back
        // to 0. The expected values are input 10, cached 0, output 5 and reasoning 0.
        assertEquals(listOf(10L, 0L, 5L, 0L), listOf(usage.inputTokens, usage.inputTokensDetails.cachedTokens,
            usage.outputTokens, usage.outputTokensDetails.reasoningTokens))

        val error = assertThrows<MissingFieldException> {
            // The leading comma is removed together with the field so the JSON stays valid. The
            // only failure left is the missing total_tokens, which has no default.
            providerJson.decodeFromString<OpenAiStreamingEvent>(completed.replace(""","total_tokens":15""", ""))
        }
        assertTrue(error.missingFields.contains("total_tokens"), error.message)
    }

    @Test
    fun conversationMessagesRoundTripAndRejectAMissingRole() {
        val message = AiMessage(MessageRole.USER, AiContent.Text("select 1"))
        val line = AiMessageJson.toJson(message)
        // The role is written as the enum name USER, and the content is written with a "type"
        // discriminator of TEXT.
        assertEquals("""{"role":"USER","content":{"type":"TEXT","text":"select 1"}}""", line)
        // An extra pinned key is inserted ahead of role, and fromJson must skip it and still
        // return an equal message.
        assertEquals(message, AiMessageJson.fromJson(line.replace("{\"role\"", "{\"pinned\":true,\"role\"")))
        assertThrows<MissingFieldException> { AiMessageJson.fromJson("""{"content":{"type":"TEXT","text":"x"}}""") }
    }
}
