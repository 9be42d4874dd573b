/*
 * Converts GrokStreamOptions to and from a structure with one required boolean element named
 * "include_usage". The descriptor declares that element, and childSerializers lists the boolean
 * serializer in the same index order. Both directions open a structure on the descriptor, read or
 * write element 0, and then close it. Decoding records the element's presence in a bitmask and
 * fails if the element never appeared.
 */
package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokRequest.GrokStreamOptions
import kotlinx.serialization.InternalSerializationApi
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

@OptIn(InternalSerializationApi::class)
object GrokStreamOptionsSerializer : GeneratedSerializer<GrokStreamOptions> {

    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.grok.http.GrokRequest.GrokStreamOptions",
            this,
            1
        ).apply {
            // Passing false marks the element as not optional, so it has no default and must be
            // present in the input.
            addElement("include_usage", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Boolean.serializer()
    )

    override fun deserialize(decoder: Decoder): GrokStreamOptions {
        val descriptor = this.descriptor
        // Bit 0 is set once element 0 is decoded, so input with no keys leaves seen at 0 and the
        // check after endStructure throws.
        var seen = 0
        var includeUsage = false
        val decoder = decoder.beginStructure(descriptor)
        // In sequential mode the decoder supplies elements in declaration order, so the single
        // element is read directly without asking for an index.
        if (decoder.decodeSequentially()) {
            includeUsage = decoder.decodeBooleanElement(descriptor, 0)
            seen = seen or 1
        } else {
            var notDone = true
            while (notDone) {
                when (val index = decoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> notDone = false
                    0 -> {
                        includeUsage = decoder.decodeBooleanElement(descriptor, 0)
                        seen = seen or 1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before the presence check, so a missing field is reported only
        // after the whole input has been consumed.
        decoder.endStructure(descriptor)
        // "include_usage" is required
        if ((seen and 1) != 1) throwMissingFieldException(seen, 1, descriptor)
        return GrokStreamOptions(includeUsage)
    }

    override fun serialize(encoder: Encoder, value: GrokStreamOptions) {
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)
        // The flag is always written, even when false, which keeps the output acceptable to
        // deserialize.
        output.encodeBooleanElement(descriptor, 0, value.includeUsage)
        output.endStructure(descriptor)
    }
}
