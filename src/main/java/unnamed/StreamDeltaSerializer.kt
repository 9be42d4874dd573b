/*
 * Converts Delta values to and from a kotlinx.serialization format as a structure named DELTA with
 * one required string element, chunk. Encoding hands field writing to Delta's own write$Self
 * routine between beginStructure and endStructure, while decoding reads the element itself and
 * rebuilds the object from the value and a presence bitmask.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsStreamEvent.Delta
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
object StreamDeltaSerializer : GeneratedSerializer<Delta> {
    /**
     * Element 0 is non-optional, and its position must line up with childSerializers and the index
     * read in deserialize.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("DELTA", this, 1).also { descriptor ->
        descriptor.addElement("chunk", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
    )

    override fun serialize(encoder: Encoder, value: Delta) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        Delta.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Delta {
        var chunk: String? = null
        // Bit 0 marks that chunk was read, so a structure holding chunk ends with seen equal to 1
        // and one without it leaves 0.
        var seen = 0
        var loop = true
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Sequential decoding yields elements in declared order without indices, so the lone chunk
        // element is read directly.
        if (compositeDecoder.decodeSequentially()) {
            chunk = compositeDecoder.decodeStringElement(descriptor, 0)
            seen = seen or 1
        }
        else while (loop) {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            // DECODE_DONE ends the loop, index 0 reads chunk, and any other index aborts with
            // UnknownFieldException.
            when (index) {
                CompositeDecoder.DECODE_DONE -> loop = false
                0 -> {
                    chunk = compositeDecoder.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // chunk remains null when the input omitted it, and seen tells the constructor which
        // fields actually arrived.
        return Delta(seen, chunk, null)
    }
}
