package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceModelsResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Serializer for VeniceModelsResponse: the required data list.
 */
object VeniceModelsResponseSerializer : GeneratedSerializer<VeniceModelsResponse> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.venice.http.VeniceModelsResponse", this, 1).apply {
        addElement("data", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(ListSerializer(VeniceModelSerializer))

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: VeniceModelsResponse) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<List<VeniceModelsResponse.VeniceModel>>, value.data)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): VeniceModelsResponse {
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
        return VeniceModelsResponse(
            values[0] as List<VeniceModelsResponse.VeniceModel>
        )
    }
}
