package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekUsage
import com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Serializer for StreamingDeepSeekEvent: only usage may be absent.
 */
object StreamingDeepSeekEventSerializer : GeneratedSerializer<StreamingDeepSeekEvent> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent", this, 5).apply {
        addElement("id", false)
        addElement("created", false)
        addElement("model", false)
        addElement("choices", false)
        addElement("usage", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Long.serializer(), String.serializer(), ListSerializer(StreamingDeepSeekChoiceSerializer), DeepSeekUsageSerializer.nullable)

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: StreamingDeepSeekEvent) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<String>, value.id)
        output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<Long>, value.created)
        output.encodeSerializableElement(descriptor, 2, serializers[2] as KSerializer<String>, value.model)
        output.encodeSerializableElement(descriptor, 3, serializers[3] as KSerializer<List<StreamingDeepSeekEvent.Choice>>, value.choices)
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.usage != null)
            output.encodeNullableSerializableElement(descriptor, 4, serializers[4] as KSerializer<DeepSeekUsage>, value.usage)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): StreamingDeepSeekEvent {
        val serializers = childSerializers()
        val values = arrayOfNulls<Any?>(5)
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            if (index !in 0 until 5) throw UnknownFieldException(index)
            values[index] = input.decodeSerializableElement(descriptor, index, serializers[index] as KSerializer<Any?>, values[index])
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        if (seen and 15 != 15) throwMissingFieldException(seen, 15, descriptor)
        return StreamingDeepSeekEvent(
            values[0] as String,
            values[1] as Long,
            values[2] as String,
            values[3] as List<StreamingDeepSeekEvent.Choice>,
            if (seen and 16 == 0) null else values[4] as DeepSeekUsage?
        )
    }
}
