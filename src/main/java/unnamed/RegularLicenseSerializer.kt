/*
 * Converts RegularLicenseResponse to and from kotlinx.serialization formats under the serial name
 * REGULAR, with one required String element, licenseKeyText. Encoding opens a structure and lets
 * RegularLicenseResponse.writeSelf write the field. Decoding reads element 0 either in declaration
 * order or through the index loop, then builds the response.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.RegularLicenseResponse
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object RegularLicenseSerializer : GeneratedSerializer<RegularLicenseResponse> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("REGULAR", this, 1).apply {
        // false marks the element as not optional.
        addElement("licenseKeyText", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

    override fun serialize(encoder: Encoder, value: RegularLicenseResponse) {
        val composite = encoder.beginStructure(descriptor)
        RegularLicenseResponse.writeSelf(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): RegularLicenseResponse {
        // A decoded string is never null, so null here marks the field as not yet read; no
        // separate bitmask is needed.
        var licenseKeyText: String? = null

        val input = decoder.beginStructure(descriptor)
        // Sequential decoding trusts the format to supply element 0 once, without index lookups.
        if (input.decodeSequentially()) {
            licenseKeyText = input.decodeStringElement(descriptor, 0)
        } else {
            var decoding = true
            while (decoding) {
                // Any unknown index aborts decoding instead of being skipped.
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> decoding = false
                    0 -> licenseKeyText = input.decodeStringElement(descriptor, 0)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)

        // Input with no licenseKeyText, such as {}, throws MissingFieldException naming the field
        // and REGULAR.
        return RegularLicenseResponse(
            licenseKeyText ?: throw MissingFieldException("licenseKeyText", "REGULAR"),
        )
    }
}
