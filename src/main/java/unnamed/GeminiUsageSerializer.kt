package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for GeminiEvent.Usage (usageMetadata): each count 0 when absent.
 */
object GeminiUsageSerializer : GeneratedSerializer<GeminiEvent.Usage> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent.Usage", this, 3).apply {
        addElement("promptTokenCount", true)
        addElement("candidatesTokenCount", true)
        addElement("totalTokenCount", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(), Long.serializer(), Long.serializer())

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: GeminiEvent.Usage) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.inputTokens != 0L)
            output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<Long>, value.inputTokens)
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.outputTokens != 0L)
            output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<Long>, value.outputTokens)
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.totalTokens != 0L)
            output.encodeSerializableElement(descriptor, 2, serializers[2] as KSerializer<Long>, value.totalTokens)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): GeminiEvent.Usage {
        val serializers = childSerializers()
        val values = arrayOfNulls<Any?>(3)
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            if (index !in 0 until 3) throw UnknownFieldException(index)
            values[index] = input.decodeSerializableElement(descriptor, index, serializers[index] as KSerializer<Any?>, values[index])
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        return GeminiEvent.Usage(
            if (seen and 1 == 0) 0L else values[0] as Long,
            if (seen and 2 == 0) 0L else values[1] as Long,
            if (seen and 4 == 0) 0L else values[2] as Long
        )
    }
}
