/*
 * Encodes and decodes the message as two required string elements, with role at index 0 and
 * content at index 1, matching the descriptor built in init. serialize and deserialize forward to
 * encodeMessage and decodeMessage. Decoding tracks in a bit mask which strings were read. It
 * passes that mask, the possibly null strings and a trailing null to the message constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest.VeniceMessage
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object VeniceMessageSerializer: kotlinx.serialization.internal.GeneratedSerializer<VeniceMessage> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor

    fun `encodeMessage`(
        encoder: kotlinx.serialization.encoding.Encoder,
        message: VeniceMessage,
    ) {
        var output: kotlinx.serialization.encoding.CompositeEncoder = encoder.beginStructure(descriptor)
        // Both strings are always written, role first, matching the indices that decoding expects.
        output.encodeStringElement(descriptor, 0, message.role)
        output.encodeStringElement(descriptor, 1, message.content)
        output.endStructure(descriptor)
    }


    fun `decodeMessage`(
        decoder: kotlinx.serialization.encoding.Decoder,
    ): VeniceMessage {
        var decoding: Boolean = true
        var role: String? = null
        var content: String? = null
        // bit mask of the elements read so far
        var seenMask: Int = 0
        var input: kotlinx.serialization.encoding.CompositeDecoder = decoder.beginStructure(descriptor)
        // Sequential mode reads both strings by position and sets mask 3.
        if (input.decodeSequentially()) {
            role = input.decodeStringElement(descriptor, 0)
            seenMask = seenMask or 1
            content = input.decodeStringElement(descriptor, 1)
            seenMask = seenMask or 2
        }
        else {
            // Keyed input may arrive in any order. A repeated key overwrites the earlier string,
            // and an index other than 0 or 1 throws UnknownFieldException.
            while (decoding) {
                var index: Int = input.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) {
                    decoding = false
                }
                else if (index == 0) {
                    role = input.decodeStringElement(descriptor, 0)
                    seenMask = seenMask or 1
                }
                else if (index == 1) {
                    content = input.decodeStringElement(descriptor, 1)
                    seenMask = seenMask or 2
                }
                else throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // With input holding only role, the mask is 1 and content is passed as null.
        return VeniceMessage(seenMask, role, content, null)
    }


    override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> {
        // The order must match the descriptor: two string serializers for indices 0 and 1.
        return arrayOf(String.serializer(), String.serializer())
    }

    override fun serialize(
        encoder: kotlinx.serialization.encoding.Encoder,
        obj: VeniceMessage,
    ) {
        return (this as VeniceMessageSerializer).`encodeMessage`(encoder, obj)
    }


    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): VeniceMessage {
        return (this as VeniceMessageSerializer).`decodeMessage`(decoder)
    }


    init {
        // The descriptor is assigned here because the property has no initializer, and its element
        // order sets the indices used above.
        val serialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.venice.http.VeniceRequest.VeniceMessage", this, 2)
        serialDescriptor.addElement("role", false)
        serialDescriptor.addElement("content", false)
        descriptor = serialDescriptor
    }

}
