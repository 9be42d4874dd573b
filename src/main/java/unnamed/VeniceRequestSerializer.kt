/*
 * Writes and reads VeniceRequest with kotlinx.serialization in the shape the plugin generates: the
 * descriptor built in init names five elements in index order, and encoding and decoding address
 * them by those indexes. Encoding always writes the three required elements and writes the two
 * optional ones only when they are non-null. Decoding accepts elements in any order the input
 * gives them, tracks the required ones in a bit mask and fails when any of them is missing.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest
import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest.VeniceMessage
import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest.VeniceStreamOptions
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Serializer for VeniceRequest: model, messages and stream are required; stream_options and
 * temperature are left out when null.
 */
object VeniceRequestSerializer : kotlinx.serialization.internal.GeneratedSerializer<VeniceRequest> {
    /**
     * It has no initializer and is assigned once, in init.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor

    private val messagesSerializer = ListSerializer(VeniceMessageSerializer)

    fun `encodeRequest`(encoder: kotlinx.serialization.encoding.Encoder, request: VeniceRequest) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, request.model)
        output.encodeSerializableElement(descriptor, 1, messagesSerializer, request.messages)
        output.encodeBooleanElement(descriptor, 2, request.stream)
        if (request.streamOptions != null) output.encodeSerializableElement(descriptor, 3, VeniceStreamOptionsSerializer, request.streamOptions)
        if (request.temperature != null) output.encodeDoubleElement(descriptor, 4, request.temperature)
        output.endStructure(descriptor)
    }

    fun `decodeRequest`(decoder: kotlinx.serialization.encoding.Decoder): VeniceRequest {
        // Bits 1, 2 and 4 mark model, messages and stream, so 7 means all three were read.
        var seenMask = 0
        var model: String? = null
        var messages: List<VeniceMessage>? = null
        var stream = false
        var streamOptions: VeniceStreamOptions? = null
        var temperature: Double? = null
        val input = decoder.beginStructure(descriptor)
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> { model = input.decodeStringElement(descriptor, 0); seenMask = seenMask or 1 }
                1 -> { messages = input.decodeSerializableElement(descriptor, 1, messagesSerializer, messages); seenMask = seenMask or 2 }
                2 -> { stream = input.decodeBooleanElement(descriptor, 2); seenMask = seenMask or 4 }
                // Optional elements missing from the input stay null.
                3 -> streamOptions = input.decodeNullableSerializableElement(descriptor, 3, VeniceStreamOptionsSerializer, streamOptions)
                4 -> temperature = input.decodeNullableSerializableElement(descriptor, 4, Double.serializer(), temperature)
                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Example: input without "stream" leaves the mask at 3, and 3 and 7 is not 7, so a
        // missing-field exception names it.
        if (seenMask and 7 != 7) throwMissingFieldException(seenMask, 7, descriptor)
        // The mask check guarantees that model and messages were read before these non-null
        // assertions.
        return VeniceRequest(model!!, messages!!, stream, streamOptions, temperature)
    }

    /**
     * The order must match the descriptor's element indexes, with the two optional elements
     * nullable.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> =
        arrayOf(String.serializer(), messagesSerializer, Boolean.serializer(), VeniceStreamOptionsSerializer.nullable, Double.serializer().nullable)

    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, obj: VeniceRequest) = encodeRequest(encoder, obj)

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): VeniceRequest = decodeRequest(decoder)

    init {
        // Five elements; the second argument marks an element optional, which matches
        // encodeRequest leaving nulls out.
        val serialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.venice.http.VeniceRequest", this, 5)
        serialDescriptor.addElement("model", false)
        serialDescriptor.addElement("messages", false)
        serialDescriptor.addElement("stream", false)
        serialDescriptor.addElement("stream_options", true)
        serialDescriptor.addElement("temperature", true)
        descriptor = serialDescriptor
    }
}
