package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for GeminiEvent.Content: its optional parts.
 */
object GeminiContentSerializer : GeneratedSerializer<GeminiEvent.Content> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent.Content", this, 1).apply {
        addElement("parts", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(ListSerializer(GeminiPartSerializer).nullable)

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: GeminiEvent.Content) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.parts != null)
            output.encodeNullableSerializableElement(descriptor, 0, serializers[0] as KSerializer<List<GeminiEvent.Part>>, value.parts)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): GeminiEvent.Content {
        val serializers = childSerializers()
        val values = arrayOfNulls<Any?>(1)
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            if (index !in 0 until 1) throw UnknownFieldException(index)
            values[index] = input.decodeSerializableElement(descriptor, index, serializers[index] as KSerializer<Any?>, values[index])
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        return GeminiEvent.Content(
            if (seen and 1 == 0) null else values[0] as List<GeminiEvent.Part>?
        )
    }
}
