package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepseekRequest
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Serializer for DeepseekRequest: model, stream and messages, all required.
 */
object DeepseekRequestSerializer : GeneratedSerializer<DeepseekRequest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.DeepseekRequest", this, 3).apply {
        addElement("model", false)
        addElement("stream", false)
        addElement("messages", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Boolean.serializer(), ListSerializer(DeepseekMessageSerializer))

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: DeepseekRequest) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<String>, value.model)
        output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<Boolean>, value.stream)
        output.encodeSerializableElement(descriptor, 2, serializers[2] as KSerializer<List<DeepseekRequest.DeepseekMessage>>, value.messages)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): DeepseekRequest {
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
        if (seen and 7 != 7) throwMissingFieldException(seen, 7, descriptor)
        return DeepseekRequest(
            values[0] as String,
            values[1] as Boolean,
            values[2] as List<DeepseekRequest.DeepseekMessage>
        )
    }
}
