/*
 * Converts Error values to and from a kotlinx.serialization format as a structure named ERROR with
 * one required string element, message. Encoding hands field writing to Error's own write$Self
 * routine between beginStructure and endStructure, while decoding reads the element itself and
 * rebuilds the object from the value and a presence bitmask.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsStreamEvent.Error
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
object ErrorSerializer : GeneratedSerializer<Error> {
    /**
     * Element 0 is non-optional, and its position must match the order in childSerializers and the
     * index checked in deserialize.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ERROR", this, 1).also { descriptor ->
        descriptor.addElement("message", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
    )

    override fun serialize(encoder: Encoder, value: Error) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        Error.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Error {
        var message: String? = null
        // Bit 0 records that message was read, so input carrying it ends with seen equal to 1 and
        // input without it leaves 0.
        var seen = 0
        var loop = true
        val compositeDecoder = decoder.beginStructure(descriptor)
        // A format that decodes sequentially yields elements in declared order without indices, so
        // the single element is read directly with no loop.
        if (compositeDecoder.decodeSequentially()) {
            message = compositeDecoder.decodeStringElement(descriptor, 0)
            seen = seen or 1
        }
        else while (loop) {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            // DECODE_DONE ends the loop, index 0 reads message, and any other index stops decoding
            // with UnknownFieldException.
            when (index) {
                CompositeDecoder.DECODE_DONE -> loop = false
                0 -> {
                    message = compositeDecoder.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // message is still null here when the input lacked it, and the constructor receives seen
        // to tell which fields arrived.
        return Error(seen, message, null)
    }
}
