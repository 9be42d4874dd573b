/*
 * Converts AppAuthRequest to and from any kotlinx.serialization format as a structure with one
 * element, the email string. The descriptor fixes element names and indices. write opens a
 * structure, lets AppAuthRequest.writeSelf emit the fields against that same descriptor, and
 * closes it. read mirrors this: it collects the email value and a bitmask of the fields it saw,
 * then passes both to the constructor.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.AppAuthRequest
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
object AppAuthRequestSerializer: GeneratedSerializer<AppAuthRequest> {
    /**
     * Element index 0 is email, and read decodes it at that index; false marks the element as not
     * optional.
     */
    public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.AppAuthRequest", this, 1).apply {
        addElement("email", false)
    }

    public fun write(encoder: Encoder, request: AppAuthRequest) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        AppAuthRequest.writeSelf(request, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    public fun read(decoder: Decoder): AppAuthRequest {
        var decoding = true
        var seenFields = 0
        var email: String? = null
        val compositeDecoder = decoder.beginStructure(descriptor)
        // A format that answers true here supplies elements in declared order, so email is read
        // once without asking for its index.
        if (compositeDecoder.decodeSequentially()) {
            email = compositeDecoder.decodeStringElement(descriptor, 0)
            // Bit 1 marks email as present; input that omits email leaves the mask at 0.
            seenFields = seenFields or 1
        } else {
            while (decoding) {
                // -1 signals that the structure has no more elements. Any index other than 0 is
                // rejected.
                val decodingIndex = compositeDecoder.decodeElementIndex(descriptor)
                when {
                    decodingIndex == -1 -> {
                        decoding = false
                    }
                    decodingIndex == 0 -> {
                        email = compositeDecoder.decodeStringElement(descriptor, 0)
                        seenFields = seenFields or 1
                    }
                    else -> throw UnknownFieldException(decodingIndex)
                }
            }
        }
        // Closes the structure opened by beginStructure, after every element has been consumed.
        compositeDecoder.endStructure(descriptor)
        // the seen-fields mask lets the constructor report missing fields
        return AppAuthRequest(seenFields, email, null)
    }

    public override fun serialize(encoder: Encoder, value: AppAuthRequest): Unit = write(encoder, value)

    public override fun deserialize(decoder: Decoder): AppAuthRequest = read(decoder)

    /**
     * Returns one String serializer, in element order, for the single email element.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        val result = arrayOf<KSerializer<*>>(String.serializer())
        return result
    }
}
