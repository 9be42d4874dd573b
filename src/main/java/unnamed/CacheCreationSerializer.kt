/*
 * Reads and writes the cache-creation usage record as a structure of two longs: element 0 is the
 * 1h token count and element 1 the 5m count. The element names and indices come from descriptor,
 * and the element serializers come from childSerializers, so the two must list the elements in the
 * same order.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Serializer for ClaudeUsage.CacheCreation: both token counts required.
 */
object CacheCreationSerializer : GeneratedSerializer<AnthropicEvent.ClaudeUsage.CacheCreation> {
    /**
     * The false flags mark both elements as not optional, which is why deserialize demands both.
     * The element names are the keys a format such as JSON reads and writes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent.ClaudeUsage.CacheCreation", this, 2).apply {
        addElement("ephemeral_1h_input_tokens", false)
        addElement("ephemeral_5m_input_tokens", false)
    }

    /**
     * Each serializer's place in this array is the element index that serialize and deserialize
     * use with it.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(), Long.serializer())

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: AnthropicEvent.ClaudeUsage.CacheCreation) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<Long>, value.ephemeral1hInputTokens)
        output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<Long>, value.ephemeral5mInputTokens)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): AnthropicEvent.ClaudeUsage.CacheCreation {
        val serializers = childSerializers()
        // values keeps the decoded element for each index. seen is a bitmask with bit i set once
        // element i is read; after only index 1, for example, it is 2.
        val values = arrayOfNulls<Any?>(2)
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            // Any index outside 0 and 1 that is not DECODE_DONE is rejected as an unknown field.
            if (index !in 0 until 2) throw UnknownFieldException(index)
            values[index] = input.decodeSerializableElement(descriptor, index, serializers[index] as KSerializer<Any?>, values[index])
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        // 3 means both bits are set. If only index 0 arrived, seen is 1, and 1 and 3 gives 1, so
        // the error names the 5m element as missing.
        if (seen and 3 != 3) throwMissingFieldException(seen, 3, descriptor)
        // These casts rely on the check above, which guarantees that neither slot is still null.
        return AnthropicEvent.ClaudeUsage.CacheCreation(
            values[0] as Long,
            values[1] as Long
        )
    }
}
