/*
 * Converts a MistralRequest.MistralMessage to and from a structure of two string fields, role and
 * content. Encoding opens a structure over the shared descriptor and hands the element writes to
 * the message's own write function. Decoding reads both strings either in fixed order or by
 * element index. It records which fields arrived in a bit mask that is passed to the message
 * constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.mistral.http.MistralRequest
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object MistralMessageSerializer : GeneratedSerializer<MistralRequest.MistralMessage> {
    /**
     * Both elements are registered as not optional, at indices 0 and 1, and the decode paths and
     * childSerializers follow that order.
     */
    override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.mistral.http.MistralRequest.MistralMessage", this, 2).apply {
        addElement("role", false)
        addElement("content", false)
    }
    override fun serialize(encoder: Encoder, value: MistralRequest.MistralMessage) {
        val output = encoder.beginStructure(descriptor)
        MistralRequest.MistralMessage.write(value, output, descriptor)
        output.endStructure(descriptor)
    }
    override fun deserialize(decoder: Decoder): MistralRequest.MistralMessage {
        var role: String? = null
        var content: String? = null
        // Bit 1 marks role and bit 2 marks content; input carrying only content leaves the mask at
        // 2.
        var bitMask0 = 0
        val input = decoder.beginStructure(descriptor)
        if (input.decodeSequentially()) {
            role = input.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
            content = input.decodeStringElement(descriptor, 1)
            bitMask0 = bitMask0 or 2
        } else {
            var done = true
            while (done) {
                // Indices arrive in any order until DECODE_DONE; an index other than 0 or 1 throws
                // UnknownFieldException.
                when (val index = input.decodeElementIndex(descriptor)) { CompositeDecoder.DECODE_DONE -> done = false
                    0 -> { role = input.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1 }
                    1 -> { content = input.decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // The seen-fields mask lets the constructor report missing fields
        return MistralRequest.MistralMessage(bitMask0, role, content, null)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(StringSerializer, StringSerializer)
}
