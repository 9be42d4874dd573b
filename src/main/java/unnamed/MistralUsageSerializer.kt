/*
 * Converts MistralEvent.Usage to and from any kotlinx.serialization format. The descriptor names
 * the four wire elements, and childSerializers gives their serializers at the same indices, so
 * both directions look serializers up by position. Reading fills a four-slot array and a bitmask,
 * and builds the Usage only after the structure has ended.
 */
package unnamed

import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent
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
 * Serializer for MistralEvent.Usage: all four elements required.
 */
object MistralUsageSerializer : GeneratedSerializer<MistralEvent.Usage> {
    /**
     * The order of these elements fixes indices 0 to 3 for childSerializers, serialize and the
     * constructor call in deserialize, so reordering one without the others misaligns the values.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.mistral.http.MistralEvent.Usage", this, 4).apply {
        addElement("prompt_tokens", false)
        addElement("total_tokens", false)
        addElement("completion_tokens", false)
        addElement("prompt_tokens_details", false)
    }

    /**
     * Entry i must match descriptor element i: three Long counters, then the nested details
     * serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(), Long.serializer(), Long.serializer(), MistralPromptTokensDetailsSerializer)

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: MistralEvent.Usage) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        // The casts only restore the types that childSerializers put at each index.
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<Long>, value.promptTokens)
        output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<Long>, value.totalTokens)
        output.encodeSerializableElement(descriptor, 2, serializers[2] as KSerializer<Long>, value.completionTokens)
        output.encodeSerializableElement(descriptor, 3, serializers[3] as KSerializer<MistralEvent.Usage.PromptTokensDetails>, value.promptTokensDetails)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): MistralEvent.Usage {
        val serializers = childSerializers()
        val values = arrayOfNulls<Any?>(4)
        // Bit i is set once element i has been read; for example, 11 (binary 1011) means
        // completion_tokens, index 2, never arrived.
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            // Any index outside 0 to 3 is rejected here rather than indexing past the array.
            if (index !in 0 until 4) throw UnknownFieldException(index)
            // The earlier value is passed in, so the element serializer receives whatever an
            // earlier occurrence decoded.
            values[index] = input.decodeSerializableElement(descriptor, index, serializers[index] as KSerializer<Any?>, values[index])
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        // 15 is binary 1111, so every element is needed; with seen 11, 11 and 15 gives 11, and the
        // exception reports the missing field.
        if (seen and 15 != 15) throwMissingFieldException(seen, 15, descriptor)
        // The casts follow the same index order as serialize: prompt, total and completion tokens,
        // then the details.
        return MistralEvent.Usage(
            values[0] as Long,
            values[1] as Long,
            values[2] as Long,
            values[3] as MistralEvent.Usage.PromptTokensDetails
        )
    }
}
