/*
 * Converts ErrorActivationResponse to and from a structure with one required element, errorCode,
 * whose serializer is the first entry of the companion's lazySerializers. Encoding delegates to
 * ErrorActivationResponse.writeSelf. Decoding reads errorCode in sequential or indexed mode,
 * records it in mask bit 0, and builds the response from the mask and the code.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationErrorCode
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ErrorActivationResponse
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ErrorActivationResponseSerializer : kotlinx.serialization.internal.GeneratedSerializer<ErrorActivationResponse> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.dbschema.sys.licensing.api_clients.activation.model.ErrorActivationResponse", this, 1).apply {
        addElement("errorCode", false)
    }
    /**
     * childSerializers and deserialize both read slot 0 of lazySerializers, so the two always use
     * the same element serializer.
     */
    override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<out kotlin.Any?>> = arrayOf<kotlinx.serialization.KSerializer<out kotlin.Any?>>(ErrorActivationResponse.Companion.lazySerializers[0].value)

    override fun serialize(encoder: Encoder, value: ErrorActivationResponse) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        ErrorActivationResponse.writeSelf(value, output, desc)
        output.endStructure(desc)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ErrorActivationResponse {
        val desc = descriptor
        var readingElements = true
        var seenMask = 0
        var errorCode: ActivationErrorCode? = null
        val input = decoder.beginStructure(desc)
        val lazySerializers = ErrorActivationResponse.Companion.lazySerializers
        if (input.decodeSequentially()) {
            // The current errorCode is passed as the previous value, which is null on the first
            // read.
            errorCode = input.decodeSerializableElement(desc, 0,
                lazySerializers[0].value as DeserializationStrategy<ActivationErrorCode?>, errorCode)
            seenMask = seenMask or 1
        } else {
            while (readingElements) {
                // -1 ends the loop, a repeated index 0 replaces errorCode, and any other index
                // throws UnknownFieldException.
                when (val index = input.decodeElementIndex(desc)) {
                    -1 -> readingElements = false
                    0 -> {
                        errorCode = input.decodeSerializableElement(desc, 0,
                            lazySerializers[0].value as DeserializationStrategy<ActivationErrorCode?>, errorCode)
                        seenMask = seenMask or 1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        // seenMask is 1 if errorCode was read and 0 if the input held no elements.
        return ErrorActivationResponse(seenMask, errorCode, null)
    }
}
