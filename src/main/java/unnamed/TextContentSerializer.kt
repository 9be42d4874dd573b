/*
 * Converts TextContent values to and from a kotlinx.serialization format as a structure named TEXT
 * with one required string element, text. Encoding hands field writing to TextContent's own
 * write$Self routine between beginStructure and endStructure, while decoding reads the element
 * itself and rebuilds the object from the value and a presence bitmask.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest.InputItem.TextContent
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object TextContentSerializer : GeneratedSerializer<TextContent> {
    /**
     * Element 0 is non-optional, and its position must agree with childSerializers and the index
     * handled in deserialize.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("TEXT", this, 1).also { descriptor ->
        descriptor.addElement("text", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
    )

    override fun serialize(encoder: Encoder, value: TextContent) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        TextContent.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): TextContent {
        var text: String? = null
        // Bit 0 marks that text was read, so a structure containing text ends with seen equal to 1
        // and one lacking it leaves 0.
        var seen = 0
        var loop = true
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Sequential decoding delivers elements in declared order without indices, so the single
        // text element is read directly.
        if (compositeDecoder.decodeSequentially()) {
            text = compositeDecoder.decodeStringElement(descriptor, 0)
            seen = seen or 1
        }
        else while (loop) {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            // DECODE_DONE ends the loop, index 0 reads text, and every other index aborts with
            // UnknownFieldException.
            when (index) {
                CompositeDecoder.DECODE_DONE -> loop = false
                0 -> {
                    text = compositeDecoder.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // text remains null when the input omitted it, and seen tells the constructor which fields
        // were present.
        return TextContent(seen, text, null)
    }
}
