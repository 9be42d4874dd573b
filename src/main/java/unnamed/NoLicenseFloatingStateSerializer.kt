/*
 * Converts NoLicenseFloatingState to and from kotlinx.serialization formats as a structure with
 * two elements, reason and stateAfterUnregister. Neither element is a primitive, so both write and
 * read rely on the element serializers held lazily in NoLicenseFloatingState.getSerializers().
 * Index 0 in that list serves reason and index 1 serves stateAfterUnregister. read fills the two
 * values and a two-bit mask, then passes them to the constructor. childSerializers reports the
 * same two serializers in the same order.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.LicenseState
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingState
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingStateReason
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object NoLicenseFloatingStateSerializer: GeneratedSerializer<NoLicenseFloatingState> {
    /**
     * Element 0 is reason and element 1 is stateAfterUnregister. The positions in getSerializers()
     * must follow this order, and neither element is optional.
     */
    public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("NoLicenseFloatingState", NoLicenseFloatingStateSerializer, 2).apply {
        addElement("reason", false)
        addElement("stateAfterUnregister", false)
    }

    public fun write(encoder: Encoder, state: NoLicenseFloatingState) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        NoLicenseFloatingState.writeSelf(state, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * The lazy serializers are typed loosely, so each is cast to the strategy for its element
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    public fun read(decoder: Decoder): NoLicenseFloatingState {
        var decoding = true
        var seenFields = 0
        var reason: NoLicenseFloatingStateReason? = null
        var stateAfterUnregister: LicenseState? = null
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Fetched once before decoding so both branches below use the same list of lazy
        // serializers; .value creates each serializer on first use.
        val serializers = NoLicenseFloatingState.getSerializers()
        if (compositeDecoder.decodeSequentially()) {
            // The current value of reason, null at this point, is passed as the previous value, as
            // decodeSerializableElement expects.
            reason = compositeDecoder.decodeSerializableElement(descriptor, 0, serializers.get(0).value as DeserializationStrategy<NoLicenseFloatingStateReason?>, reason)
            seenFields = seenFields or 1
            stateAfterUnregister = compositeDecoder.decodeSerializableElement(descriptor, 1, serializers.get(1).value as DeserializationStrategy<LicenseState?>, stateAfterUnregister)
            // After sequential decoding both bits are set, so the mask is 1 or 2, which is 3.
            seenFields = seenFields or 2
        } else {
            while (decoding) {
                // -1 ends the loop, 0 decodes reason, 1 decodes stateAfterUnregister, and any
                // other index raises UnknownFieldException. For example, input with only reason
                // ends with mask 1 and a null stateAfterUnregister.
                val decodingIndex = compositeDecoder.decodeElementIndex(descriptor)
                when {
                    decodingIndex == -1 -> {
                        decoding = false
                    }
                    decodingIndex == 0 -> {
                        // Passing the current reason as the previous value lets the format combine
                        // it with a repeated key; the mask bit is set either way.
                        reason = compositeDecoder.decodeSerializableElement(descriptor, 0, serializers.get(0).value as DeserializationStrategy<NoLicenseFloatingStateReason?>, reason)
                        seenFields = seenFields or 1
                    }
                    decodingIndex == 1 -> {
                        stateAfterUnregister = compositeDecoder.decodeSerializableElement(descriptor, 1, serializers.get(1).value as DeserializationStrategy<LicenseState?>, stateAfterUnregister)
                        seenFields = seenFields or 2
                    }
                    else -> throw UnknownFieldException(decodingIndex)
                }
            }
        }
        // Closes the structure once the decoder has signalled -1 or the sequential reads are done.
        compositeDecoder.endStructure(descriptor)
        // the seen-fields mask lets the constructor report missing fields
        return NoLicenseFloatingState(seenFields, reason, stateAfterUnregister, null)
    }

    public override fun serialize(encoder: Encoder, value: NoLicenseFloatingState): Unit = write(encoder, value)

    public override fun deserialize(decoder: Decoder): NoLicenseFloatingState = read(decoder)

    /**
     * Returns the element serializers in descriptor order, forcing both lazy values from
     * getSerializers().
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = NoLicenseFloatingState.getSerializers()
        val result = arrayOf<KSerializer<*>>(serializers.get(0).value, serializers.get(1).value)
        return result
    }
}
