/*
 * Converts AnthropicEvent.ClaudeUsage, the token accounting in an event's usage element, to and
 * from any kotlinx.serialization format. Its descriptor lists nine elements: four token counts
 * held as plain longs, and nullable objects or strings for the rest. serialize and deserialize
 * only forward to writeUsage and readUsage. AnthropicEventSerializer uses this object for its
 * usage element.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

object ClaudeUsageSerializer : GeneratedSerializer<AnthropicEvent.ClaudeUsage> {
    /**
     * Element indices follow the order of the addElement calls, from 0 for cache_creation to 8 for
     * speed. The false flag marks the four token counts as not optional in the descriptor, and
     * every other element is optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent.ClaudeUsage", this, 9).also {
            it.addElement("cache_creation", true)
            it.addElement("cache_creation_input_tokens", false)
            it.addElement("cache_read_input_tokens", false)
            it.addElement("inference_geo", true)
            it.addElement("input_tokens", false)
            it.addElement("output_tokens", false)
            it.addElement("server_tool_use", true)
            it.addElement("service_tier", true)
            it.addElement("speed", true)
        }
    fun writeUsage(encoder: Encoder, usage: AnthropicEvent.ClaudeUsage) {
        // The class's own writeSelf writes the elements inside this structure, which endStructure
        // then closes.
        val composite = encoder.beginStructure(descriptor)
        AnthropicEvent.ClaudeUsage.writeSelf(usage, composite, descriptor)
        composite.endStructure(descriptor)
    }
    fun readUsage(decoder: Decoder): AnthropicEvent.ClaudeUsage {
        var cacheCreation: AnthropicEvent.ClaudeUsage.CacheCreation? = null
        // The token counts are primitives, so they start at 0 rather than null and are read with
        // decodeLongElement instead of a nullable serializer.
        var cacheCreationInputTokens = 0L
        var cacheReadInputTokens = 0L
        var inferenceGeo: String? = null
        var inputTokens = 0L
        var outputTokens = 0L
        var serverToolUse: AnthropicEvent.ClaudeUsage.ServerToolUse? = null
        var serviceTier: String? = null
        var speed: String? = null
        val composite = decoder.beginStructure(descriptor)
        // In the sequential path each element is read once in index order, so the input must
        // supply all nine in that order.
        if (composite.decodeSequentially()) {
            cacheCreation = composite.decodeNullableSerializableElement(descriptor, 0, AnthropicEvent.ClaudeUsage.CacheCreation.serializer(), cacheCreation)
            cacheCreationInputTokens = composite.decodeLongElement(descriptor, 1)
            cacheReadInputTokens = composite.decodeLongElement(descriptor, 2)
            inferenceGeo = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), inferenceGeo)
            inputTokens = composite.decodeLongElement(descriptor, 4)
            outputTokens = composite.decodeLongElement(descriptor, 5)
            serverToolUse = composite.decodeNullableSerializableElement(descriptor, 6, AnthropicEvent.ClaudeUsage.ServerToolUse.serializer(), serverToolUse)
            serviceTier = composite.decodeNullableSerializableElement(descriptor, 7, String.serializer(), serviceTier)
            speed = composite.decodeNullableSerializableElement(descriptor, 8, String.serializer(), speed)
        } else {
            var decoding = true
            while (decoding) {
                // Elements arrive in whatever order the format chooses. Index 4, for instance,
                // routes to input_tokens, and a key seen twice overwrites the earlier value.
                // DECODE_DONE ends the loop.
                val index = composite.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> decoding = false
                    0 -> cacheCreation = composite.decodeNullableSerializableElement(descriptor, 0, AnthropicEvent.ClaudeUsage.CacheCreation.serializer(), cacheCreation)
                    1 -> cacheCreationInputTokens = composite.decodeLongElement(descriptor, 1)
                    2 -> cacheReadInputTokens = composite.decodeLongElement(descriptor, 2)
                    3 -> inferenceGeo = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), inferenceGeo)
                    4 -> inputTokens = composite.decodeLongElement(descriptor, 4)
                    5 -> outputTokens = composite.decodeLongElement(descriptor, 5)
                    6 -> serverToolUse = composite.decodeNullableSerializableElement(descriptor, 6, AnthropicEvent.ClaudeUsage.ServerToolUse.serializer(), serverToolUse)
                    7 -> serviceTier = composite.decodeNullableSerializableElement(descriptor, 7, String.serializer(), serviceTier)
                    8 -> speed = composite.decodeNullableSerializableElement(descriptor, 8, String.serializer(), speed)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure runs after the last element so the decoder can finish the object before the
        // result is built.
        composite.endStructure(descriptor)
        // Named arguments tie each decoded variable to its constructor parameter, so this call
        // does not depend on parameter order.
        return AnthropicEvent.ClaudeUsage(cacheCreation = cacheCreation, cacheCreationInputTokens = cacheCreationInputTokens, cacheReadInputTokens = cacheReadInputTokens, inferenceGeo = inferenceGeo, inputTokens = inputTokens, outputTokens = outputTokens, serverToolUse = serverToolUse, serviceTier = serviceTier, speed = speed)
    }
    /**
     * The array must list nine serializers in descriptor index order. It uses Long.serializer for
     * the four counts and nullable serializers for the rest, matching what readUsage decodes at
     * each index.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(AnthropicEvent.ClaudeUsage.CacheCreation.serializer().nullable, Long.serializer(), Long.serializer(), String.serializer().nullable, Long.serializer(), Long.serializer(), AnthropicEvent.ClaudeUsage.ServerToolUse.serializer().nullable, String.serializer().nullable, String.serializer().nullable)

    override fun serialize(encoder: Encoder, value: AnthropicEvent.ClaudeUsage) {
        writeUsage(encoder, value)
    }

    override fun deserialize(decoder: Decoder): AnthropicEvent.ClaudeUsage {
        return readUsage(decoder)
    }
}
