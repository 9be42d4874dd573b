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
 * Serializer for GeminiEvent: candidates and usageMetadata, both optional.
 */
object GeminiEventSerializer : GeneratedSerializer<GeminiEvent> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiEvent", this, 2).apply {
        addElement("candidates", true)
        addElement("usageMetadata", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(ListSerializer(GeminiCandidateSerializer).nullable, GeminiUsageSerializer.nullable)

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: GeminiEvent) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.candidates != null)
            output.encodeNullableSerializableElement(descriptor, 0, serializers[0] as KSerializer<List<GeminiEvent.Candidate>>, value.candidates)
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.usage != null)
            output.encodeNullableSerializableElement(descriptor, 1, serializers[1] as KSerializer<GeminiEvent.Usage>, value.usage)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): GeminiEvent {
        val serializers = childSerializers()
        val values = arrayOfNulls<Any?>(2)
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            if (index !in 0 until 2) throw UnknownFieldException(index)
            values[index] = input.decodeSerializableElement(descriptor, index, serializers[index] as KSerializer<Any?>, values[index])
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        return GeminiEvent(
            if (seen and 1 == 0) null else values[0] as List<GeminiEvent.Candidate>?,
            if (seen and 2 == 0) null else values[1] as GeminiEvent.Usage?
        )
    }
}
