package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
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
 * Serializer for StreamingDeepSeekEvent.Choice: finish_reason stays null until the last chunk.
 */
object StreamingDeepSeekChoiceSerializer : GeneratedSerializer<StreamingDeepSeekEvent.Choice> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent.Choice", this, 3).apply {
        addElement("index", false)
        addElement("delta", false)
        addElement("finish_reason", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Int.serializer(), DeltaSerializer2, String.serializer().nullable)

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: StreamingDeepSeekEvent.Choice) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<Int>, value.index)
        output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<StreamingDeepSeekEvent.Delta>, value.delta)
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.finishReason != null)
            output.encodeNullableSerializableElement(descriptor, 2, serializers[2] as KSerializer<String>, value.finishReason)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): StreamingDeepSeekEvent.Choice {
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
        if (seen and 3 != 3) throwMissingFieldException(seen, 3, descriptor)
        return StreamingDeepSeekEvent.Choice(
            values[0] as Int,
            values[1] as StreamingDeepSeekEvent.Delta,
            if (seen and 4 == 0) null else values[2] as String?
        )
    }
}
