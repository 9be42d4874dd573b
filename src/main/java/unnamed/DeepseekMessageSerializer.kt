package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepseekRequest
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
 * Serializer for DeepseekRequest.DeepseekMessage: role and content, both required.
 */
object DeepseekMessageSerializer : GeneratedSerializer<DeepseekRequest.DeepseekMessage> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.DeepseekRequest.DeepseekMessage", this, 2).apply {
        addElement("role", false)
        addElement("content", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer())

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: DeepseekRequest.DeepseekMessage) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<String>, value.role)
        output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<String>, value.content)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): DeepseekRequest.DeepseekMessage {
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
        if (seen and 3 != 3) throwMissingFieldException(seen, 3, descriptor)
        return DeepseekRequest.DeepseekMessage(
            values[0] as String,
            values[1] as String
        )
    }
}
