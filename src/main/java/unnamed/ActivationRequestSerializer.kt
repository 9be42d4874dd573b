/*
 * Converts ActivationRequest to and from any kotlinx.serialization format as a structure of four
 * required strings: licenseKeyId, profileId, licenseUsername and securityCode, at indices 0 to 3.
 * Encoding hands the field writes to ActivationRequest.writeSelf between beginStructure and
 * endStructure. Decoding reads the elements in fixed order or by index, sets one mask bit per
 * element read, and passes the mask and the values to an ActivationRequest constructor.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationRequest
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ActivationRequestSerializer : kotlinx.serialization.internal.GeneratedSerializer<ActivationRequest> {
    /**
     * Element order fixes the index and mask bit each field uses in deserialize, so any reordering
     * or added element must be matched there; false marks every element as not optional.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationRequest", this, 4).apply {
        addElement("licenseKeyId", false)
        addElement("profileId", false)
        addElement("licenseUsername", false)
        addElement("securityCode", false)
    }
    override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<out kotlin.Any?>> = arrayOf<kotlinx.serialization.KSerializer<out kotlin.Any?>>(kotlinx.serialization.internal.StringSerializer,
                                kotlinx.serialization.internal.StringSerializer,
                                kotlinx.serialization.internal.StringSerializer,
                                kotlinx.serialization.internal.StringSerializer)

    override fun serialize(encoder: Encoder, value: ActivationRequest) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // writeSelf writes the fields into the structure opened above, and endStructure then
        // closes it for the format.
        ActivationRequest.writeSelf(value, output, desc)
        output.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): ActivationRequest {
        val desc = descriptor
        var readingElements = true
        // Bit n is set when element n is read; reading only licenseKeyId and securityCode gives 1
        // or 8 = 9.
        var seenMask = 0
        var licenseKeyId: String? = null
        var profileId: String? = null
        var licenseUsername: String? = null
        var securityCode: String? = null
        val input = decoder.beginStructure(desc)
        // In sequential mode the decoder supplies every element in descriptor order, so each one
        // is read by its index directly.
        if (input.decodeSequentially()) {
            licenseKeyId = input.decodeStringElement(desc, 0)
            seenMask = seenMask or 1
            profileId = input.decodeStringElement(desc, 1)
            seenMask = seenMask or 2
            licenseUsername = input.decodeStringElement(desc, 2)
            seenMask = seenMask or 4
            securityCode = input.decodeStringElement(desc, 3)
            seenMask = seenMask or 8
        } else {
            while (readingElements) {
                // -1 ends the loop, a repeated index overwrites the earlier value, and any index
                // above 3 throws UnknownFieldException.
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
                        licenseUsername = input.decodeStringElement(desc, 2)
                        seenMask = seenMask or 4
                    }
                    3 -> {
                        securityCode = input.decodeStringElement(desc, 3)
                        seenMask = seenMask or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        // Values that were never read stay null and reach the constructor together with the mask.
        return ActivationRequest(seenMask, licenseKeyId, profileId, licenseUsername, securityCode, null)
    }
}
