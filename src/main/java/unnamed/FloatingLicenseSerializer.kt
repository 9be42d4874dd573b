/*
 * Converts FloatingLicenseResponse to and from kotlinx.serialization formats under the serial name
 * FLOATING, with a single required Long element, flsLoanId. The descriptor, childSerializers and
 * both directions must agree on that one element at index 0. Encoding opens a structure and lets
 * FloatingLicenseResponse.writeSelf write the field. Decoding reads the field either in
 * declaration order or through an index loop, then checks that it was present.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.FloatingLicenseResponse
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
object FloatingLicenseSerializer : GeneratedSerializer<FloatingLicenseResponse> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("FLOATING", this, 1).apply {
        // false marks the element as not optional.
        addElement("flsLoanId", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer())

    override fun serialize(encoder: Encoder, value: FloatingLicenseResponse) {
        val composite = encoder.beginStructure(descriptor)
        FloatingLicenseResponse.writeSelf(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): FloatingLicenseResponse {
        var flsLoanId: Long = 0L
        // bit 0 is set once flsLoanId has been read
        var seen = 0

        val input = decoder.beginStructure(descriptor)
        // Formats that guarantee declaration order skip the index loop and read element 0 once.
        if (input.decodeSequentially()) {
            flsLoanId = input.decodeLongElement(descriptor, 0)
            seen = seen or 1
        } else {
            var decoding = true
            while (decoding) {
                // Any index other than 0 or DECODE_DONE aborts with UnknownFieldException instead
                // of being skipped.
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> decoding = false
                    0 -> {
                        flsLoanId = input.decodeLongElement(descriptor, 0)
                        seen = seen or 1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)

        // The default 0L cannot tell a missing field from a real zero, so the seen bit decides;
        // for example, {} leaves seen at 0 and throws.
        if ((seen and 1) == 0) throw MissingFieldException("flsLoanId", "FLOATING")
        return FloatingLicenseResponse(flsLoanId)
    }
}
