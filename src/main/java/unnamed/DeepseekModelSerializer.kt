package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepseekModelsResponse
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
 * Serializer for DeepseekModelsResponse.DeepseekModel: the required id.
 */
object DeepseekModelSerializer : GeneratedSerializer<DeepseekModelsResponse.DeepseekModel> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.DeepseekModelsResponse.DeepseekModel", this, 1).apply {
        addElement("id", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: DeepseekModelsResponse.DeepseekModel) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<String>, value.id)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): DeepseekModelsResponse.DeepseekModel {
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
        if (seen and 1 != 1) throwMissingFieldException(seen, 1, descriptor)
        return DeepseekModelsResponse.DeepseekModel(
            values[0] as String
        )
    }
}
