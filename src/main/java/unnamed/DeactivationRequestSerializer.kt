/*
 * Converts DeactivationRequest to and from a structure of three required strings: licenseKeyId,
 * profileId and securityCode, at indices 0 to 2. Encoding delegates to
 * DeactivationRequest.writeSelf inside beginStructure and endStructure. Decoding reads the
 * elements in fixed or indexed order, sets one mask bit per element, and builds the request from
 * the mask and the values.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.DeactivationRequest
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DeactivationRequestSerializer : kotlinx.serialization.internal.GeneratedSerializer<DeactivationRequest> {
    /**
     * Element order sets the indices and mask bits used in deserialize; false marks every element
     * as required.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.dbschema.sys.licensing.api_clients.activation.model.DeactivationRequest", this, 3).apply {
        addElement("licenseKeyId", false)
        addElement("profileId", false)
        addElement("securityCode", false)
    }
    override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<out kotlin.Any?>> = arrayOf<kotlinx.serialization.KSerializer<out kotlin.Any?>>(kotlinx.serialization.internal.StringSerializer,
                                kotlinx.serialization.internal.StringSerializer,
                                kotlinx.serialization.internal.StringSerializer)

    override fun serialize(encoder: Encoder, value: DeactivationRequest) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        DeactivationRequest.writeSelf(value, output, desc)
        output.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): DeactivationRequest {
        val desc = descriptor
        var readingElements = true
        // Reading only profileId and securityCode gives 2 or 4 = 6.
        var seenMask = 0
        var licenseKeyId: String? = null
        var profileId: String? = null
        var securityCode: String? = null
        val input = decoder.beginStructure(desc)
        // Sequential mode guarantees descriptor order, so all three elements are read without
        // asking for indices.
        if (input.decodeSequentially()) {
            licenseKeyId = input.decodeStringElement(desc, 0)
            seenMask = seenMask or 1
            profileId = input.decodeStringElement(desc, 1)
            seenMask = seenMask or 2
            securityCode = input.decodeStringElement(desc, 2)
            seenMask = seenMask or 4
        } else {
            while (readingElements) {
                // -1 stops the loop, a duplicate index replaces the earlier value, and any index
                // above 2 throws UnknownFieldException.
                when (val index = input.decodeElementIndex(desc)) {
                    -1 -> readingElements = false
                    0 -> {
                        licenseKeyId = input.decodeStringElement(desc, 0)
                        seenMask = seenMask or 1
                    }
                    1 -> {
                        profileId = input.decodeStringElement(desc, 1)
                        seenMask = seenMask or 2
                    }
                    2 -> {
                        securityCode = input.decodeStringElement(desc, 2)
                        seenMask = seenMask or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        // Elements that were never read are passed as null, with their bits clear in the mask.
        return DeactivationRequest(seenMask, licenseKeyId, profileId, securityCode, null)
    }
}
