/*
 * Encodes and decodes the stream options as a one-element structure. Its single required boolean
 * is named include_usage in the descriptor, while the Kotlin property is includeUsage. serialize
 * and deserialize forward to encodeOptions and decodeOptions. Decoding passes a bit mask of what
 * it read to the options constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest.VeniceStreamOptions
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object VeniceStreamOptionsSerializer: kotlinx.serialization.internal.GeneratedSerializer<VeniceStreamOptions> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor

    fun `encodeOptions`(
        encoder: kotlinx.serialization.encoding.Encoder,
        options: VeniceStreamOptions,
    ) {
        var output: kotlinx.serialization.encoding.CompositeEncoder = encoder.beginStructure(descriptor)
        // The boolean is always written, even when false.
        output.encodeBooleanElement(descriptor, 0, options.includeUsage)
        output.endStructure(descriptor)
    }


    fun `decodeOptions`(decoder: kotlinx.serialization.encoding.Decoder) : VeniceStreamOptions {
        var decoding: Boolean = true
        // It starts as false, so input without the element leaves it false.
        var includeUsage: Boolean = false
        // bit mask of the elements read so far
        var seenMask: Int = 0
        var input: kotlinx.serialization.encoding.CompositeDecoder = decoder.beginStructure(descriptor)
        // Sequential mode reads index 0 directly and sets mask 1.
        if (input.decodeSequentially()) {
            includeUsage = input.decodeBooleanElement(descriptor, 0)
            seenMask = seenMask or 1
        }
        else {
            // Keyed mode loops until DECODE_DONE. Any index but 0 throws UnknownFieldException,
            // and a repeated key keeps the last value.
            while (decoding) {
                var index: Int = input.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) {
                    decoding = false
                }
                else if (index == 0) {
                    includeUsage = input.decodeBooleanElement(descriptor, 0)
                    seenMask = seenMask or 1
                }
                else throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // An empty object yields mask 0 with includeUsage false, and the last argument is null.
        return VeniceStreamOptions(seenMask, includeUsage, null)
    }


    override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> {
        return arrayOf(Boolean.serializer())
    }

    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, obj: VeniceStreamOptions) {
        return (this as VeniceStreamOptionsSerializer).`encodeOptions`(encoder, obj)
    }


    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder) : VeniceStreamOptions {
        return (this as VeniceStreamOptionsSerializer).`decodeOptions`(decoder)
    }


    init {
        // The element count 1 must match the single addElement call and the one entry from
        // childSerializers.
        val serialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.venice.http.VeniceRequest.VeniceStreamOptions", this, 1)
        serialDescriptor.addElement("include_usage", false)
        descriptor = serialDescriptor
    }

}
