/*
 * Converts SuccessAppAuthResponse to and from kotlinx.serialization formats as a structure with
 * one element, a Long id. write brackets SuccessAppAuthResponse.writeSelf between beginStructure
 * and endStructure using the shared descriptor. read decodes id sequentially or by element index,
 * and records its presence in a bitmask. It then passes the mask and the value to the constructor.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.SuccessAppAuthResponse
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
object SuccessAppAuthResponseSerializer: GeneratedSerializer<SuccessAppAuthResponse> {
    /**
     * "SUCCESS" is the serial name used as the discriminator value in polymorphic encoding; id is
     * element 0 and is not optional.
     */
    public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("SUCCESS", SuccessAppAuthResponseSerializer, 1).apply {
        addElement("id", false)
    }

    public fun write(encoder: Encoder, response: SuccessAppAuthResponse) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        SuccessAppAuthResponse.writeSelf(response, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    public fun read(decoder: Decoder): SuccessAppAuthResponse {
        var decoding = true
        var seenFields = 0
        // id is a primitive Long and cannot be null, so 0L stands in until it is decoded; only the
        // mask shows whether id was actually read.
        var id: Long = 0L
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Sequential formats give id at position 0 directly, and it is decoded as a Long.
        if (compositeDecoder.decodeSequentially()) {
            id = compositeDecoder.decodeLongElement(descriptor, 0)
            seenFields = seenFields or 1
        } else {
            while (decoding) {
                // -1 ends decoding, 0 reads id, and any other index raises UnknownFieldException.
                // For example, an empty structure leaves id at 0L with mask 0.
                val decodingIndex = compositeDecoder.decodeElementIndex(descriptor)
                when {
                    decodingIndex == -1 -> {
                        decoding = false
                    }
                    decodingIndex == 0 -> {
                        id = compositeDecoder.decodeLongElement(descriptor, 0)
                        seenFields = seenFields or 1
                    }
                    else -> throw UnknownFieldException(decodingIndex)
                }
            }
        }
        // Closes the structure only after every element has been consumed.
        compositeDecoder.endStructure(descriptor)
        // the seen-fields mask lets the constructor report missing fields
        return SuccessAppAuthResponse(seenFields, id, null)
    }

    public override fun serialize(encoder: Encoder, value: SuccessAppAuthResponse): Unit = write(encoder, value)

    public override fun deserialize(decoder: Decoder): SuccessAppAuthResponse = read(decoder)

    /**
     * Returns a single Long serializer, which matches element 0, id.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        val result = arrayOf<KSerializer<*>>(Long.serializer())
        return result
    }
}
