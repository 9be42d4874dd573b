package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest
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
 * Serializer for VeniceRequest: the chat-completions request body; temperature is left out when null.
 */
object VeniceRequestSerializer : GeneratedSerializer<VeniceRequest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.venice.http.VeniceRequest", this, 5).apply {
        addElement("model", false)
        addElement("messages", false)
        addElement("stream", false)
        addElement("stream_options", false)
        addElement("temperature", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), ListSerializer(VeniceMessageSerializer), Boolean.serializer(), VeniceStreamOptionsSerializer, Double.serializer().nullable)

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: VeniceRequest) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<String>, value.model)
        output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<List<VeniceRequest.VeniceMessage>>, value.messages)
        output.encodeSerializableElement(descriptor, 2, serializers[2] as KSerializer<Boolean>, value.stream)
        output.encodeSerializableElement(descriptor, 3, serializers[3] as KSerializer<VeniceRequest.VeniceStreamOptions>, value.streamOptions)
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.temperature != null)
            output.encodeNullableSerializableElement(descriptor, 4, serializers[4] as KSerializer<Double>, value.temperature)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): VeniceRequest {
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
        return VeniceRequest(
            values[0] as String,
            values[1] as List<VeniceRequest.VeniceMessage>,
            values[2] as Boolean,
            values[3] as VeniceRequest.VeniceStreamOptions,
            if (seen and 16 == 0) null else values[4] as Double?
        )
    }
}
