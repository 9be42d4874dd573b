/*
 * Converts ErrorAppAuthResponse to and from kotlinx.serialization formats as a structure with one
 * element, the message string. The descriptor defines that element. write wraps
 * ErrorAppAuthResponse.writeSelf between beginStructure and endStructure. read decodes message
 * either sequentially or by index, then builds the object from the value and a bitmask of the
 * fields it saw.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.ErrorAppAuthResponse
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object ErrorAppAuthResponseSerializer: GeneratedSerializer<ErrorAppAuthResponse> {
    /**
     * The serial name "ERROR" acts as the discriminator value when this type is encoded
     * polymorphically; message is element 0 and is not optional.
     */
    public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ERROR", ErrorAppAuthResponseSerializer, 1).apply {
        addElement("message", false)
    }

    public fun write(encoder: Encoder, response: ErrorAppAuthResponse) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        ErrorAppAuthResponse.writeSelf(response, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    public fun read(decoder: Decoder): ErrorAppAuthResponse {
        var decoding = true
        var seenFields = 0
        var message: String? = null
        val compositeDecoder = decoder.beginStructure(descriptor)
        // A sequential format delivers message in declared order, so it is decoded once at
        // position 0.
        if (compositeDecoder.decodeSequentially()) {
            message = compositeDecoder.decodeStringElement(descriptor, 0)
            // Setting bit 1 marks message as seen; without it the mask stays 0 and message stays
            // null.
            seenFields = seenFields or 1
        } else {
            while (decoding) {
                // -1 means the decoder has no more elements. Index 0 is message, and any other
                // index raises UnknownFieldException.
                val decodingIndex = compositeDecoder.decodeElementIndex(descriptor)
                when {
                    decodingIndex == -1 -> {
                        decoding = false
                    }
                    decodingIndex == 0 -> {
                        message = compositeDecoder.decodeStringElement(descriptor, 0)
                        seenFields = seenFields or 1
                    }
                    else -> throw UnknownFieldException(decodingIndex)
                }
            }
        }
        // Closes the structure after all elements are read, and before the object is constructed.
        compositeDecoder.endStructure(descriptor)
        // the seen-fields mask lets the constructor report missing fields
        return ErrorAppAuthResponse(seenFields, message, null)
    }

    public override fun serialize(encoder: Encoder, value: ErrorAppAuthResponse): Unit = write(encoder, value)

    public override fun deserialize(decoder: Decoder): ErrorAppAuthResponse = read(decoder)

    /**
     * Returns one String serializer, for element 0, in descriptor order.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        val result = arrayOf<KSerializer<*>>(String.serializer())
        return result
    }
}
