/*
 * Converts AuthenticatedGetApiKeyResponse to and from kotlinx.serialization formats as a structure
 * with one element, the apiKey string. write brackets the output of
 * AuthenticatedGetApiKeyResponse.writeSelf between beginStructure and endStructure using the
 * shared descriptor. read decodes apiKey either in order or by element index, and records in a
 * bitmask whether it was present. It then hands the mask and the value to the constructor.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.poll.AuthenticatedGetApiKeyResponse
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
object AuthenticatedGetApiKeyResponseSerializer: GeneratedSerializer<AuthenticatedGetApiKeyResponse> {
    /**
     * The serial name here is a short tag rather than the class name; kotlinx.serialization writes
     * a serial name like this as the discriminator value when the type is encoded polymorphically.
     */
    public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("AUTHENTICATED", AuthenticatedGetApiKeyResponseSerializer, 1).apply {
        addElement("apiKey", false)
    }

    public fun write(encoder: Encoder, response: AuthenticatedGetApiKeyResponse) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        AuthenticatedGetApiKeyResponse.writeSelf(response, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    public fun read(decoder: Decoder): AuthenticatedGetApiKeyResponse {
        var decoding = true
        var seenFields = 0
        var apiKey: String? = null
        val compositeDecoder = decoder.beginStructure(descriptor)
        // When the format reads elements sequentially, apiKey comes at position 0 with no index
        // lookup.
        if (compositeDecoder.decodeSequentially()) {
            apiKey = compositeDecoder.decodeStringElement(descriptor, 0)
            // Bit 1 records apiKey; if the input lacks apiKey the mask stays 0 and apiKey stays
            // null.
            seenFields = seenFields or 1
        } else {
            while (decoding) {
                // -1 ends the loop once the decoder reports no more elements. An index above 0 has
                // no matching element and raises UnknownFieldException.
                val decodingIndex = compositeDecoder.decodeElementIndex(descriptor)
                when {
                    decodingIndex == -1 -> {
                        decoding = false
                    }
                    decodingIndex == 0 -> {
                        apiKey = compositeDecoder.decodeStringElement(descriptor, 0)
                        seenFields = seenFields or 1
                    }
                    else -> throw UnknownFieldException(decodingIndex)
                }
            }
        }
        // Must run after the loop so the structure opened above is closed before the object is
        // built.
        compositeDecoder.endStructure(descriptor)
        // the seen-fields mask lets the constructor report missing fields
        return AuthenticatedGetApiKeyResponse(seenFields, apiKey, null)
    }

    public override fun serialize(encoder: Encoder, value: AuthenticatedGetApiKeyResponse): Unit = write(encoder, value)

    public override fun deserialize(decoder: Decoder): AuthenticatedGetApiKeyResponse = read(decoder)

    /**
     * Returns a single String serializer matching element 0, apiKey, in descriptor order.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        val result = arrayOf<KSerializer<*>>(String.serializer())
        return result
    }
}
