/*
 * Reads and writes ProFloatingState as a two-element structure: the sessionId string at index 0
 * and the nested stateAfterUnregister LicenseState at index 1. deserialize goes through
 * readObject, which decodes both elements in order when the decoder reads sequentially. Otherwise
 * it walks element indices, records each seen field in a bit mask and throws if any field is
 * missing. serialize goes through writeObject, which always writes both elements in index order.
 * The names and indices in descriptor must match those used on both paths, and the file-level
 * suppression gives access to the library's internal serializer classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

import com.alravia.dbschema.sys.licensing.states.LicenseState
import com.alravia.dbschema.sys.licensing.states.ProFloatingState
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.serializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object ProFloatingStateSerializer : kotlinx.serialization.internal.GeneratedSerializer<ProFloatingState> {
    // serializer of the stateAfterUnregister element, resolved on first use
    private val stateAfterUnregisterSerializer: KSerializer<LicenseState> by lazy { serializer<LicenseState>() }

    private fun readObject(decoder: kotlinx.serialization.encoding.Decoder): ProFloatingState {
        var input_sessionId: kotlin.String? = null
        var input_stateAfterUnregister: com.alravia.dbschema.sys.licensing.states.LicenseState? = null
        val readStruct = decoder.beginStructure(descriptor)
        // Sequential decoders give elements in descriptor order with none absent, so no index or
        // presence checks are needed here.
        if (readStruct.decodeSequentially()) {
            input_sessionId = readStruct.decodeStringElement(descriptor, 0)
            input_stateAfterUnregister = readStruct.decodeSerializableElement(descriptor, 1,
                    stateAfterUnregisterSerializer, input_stateAfterUnregister)
        } else {
            var localproperty_stateAfterUnregister = input_stateAfterUnregister
            // Bit 0b1 records sessionId and bit 0b10 records stateAfterUnregister, so a complete
            // read leaves 0b11.
            var bitMask0 = 0
            loop@ while (true) {
                // The decoder returns -1 (DECODE_DONE) when no elements remain; any index other
                // than 0 or 1 rejects the input.
                when (val index = readStruct.decodeElementIndex(descriptor)) {
                    -1 -> break@loop
                    0 -> {
                        input_sessionId = readStruct.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 0b1
                    }
                    1 -> {
                        // If the element appears again, the earlier value is passed in as
                        // previousValue, whereas a repeated sessionId simply overwrites the old
                        // string.
                        localproperty_stateAfterUnregister = readStruct.decodeSerializableElement(descriptor, 1,
                                stateAfterUnregisterSerializer, localproperty_stateAfterUnregister)
                        bitMask0 = bitMask0 or 0b10
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            // Example: reading only sessionId leaves 0b01, so the exception names
            // stateAfterUnregister alone; reading neither names both.
            if (bitMask0 != 0b11) {
                val missingFields = mutableListOf<kotlin.String>()
                if (bitMask0 and 0b1 == 0) missingFields.add("sessionId")
                if (bitMask0 and 0b10 == 0) missingFields.add("stateAfterUnregister")
                throw MissingFieldException(missingFields, descriptor.serialName)
            }
            input_stateAfterUnregister = localproperty_stateAfterUnregister
        }
        readStruct.endStructure(descriptor)
        // Both !! hold on either path: the sequential branch assigned both values, and the indexed
        // branch threw unless both bits were set.
        val bean = ProFloatingState(input_sessionId!!,	 input_stateAfterUnregister!!)
        return bean
    }
    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): ProFloatingState {
        return readObject(decoder)
    }
    private fun writeObject(output: kotlinx.serialization.encoding.Encoder, obj: com.alravia.dbschema.sys.licensing.states.ProFloatingState) {
        val writeStruct = output.beginStructure(
                descriptor)
        // Indices 0 and 1 here must match the indices readObject dispatches on.
        writeStruct.encodeStringElement(descriptor, 0, obj.sessionId)
        writeStruct.encodeSerializableElement(descriptor, 1, stateAfterUnregisterSerializer,
                obj.stateAfterUnregister)
        writeStruct.endStructure(descriptor)
    }
    override fun serialize(output: kotlinx.serialization.encoding.Encoder, obj: com.alravia.dbschema.sys.licensing.states.ProFloatingState) {
        writeObject(output, obj)
    }
    /**
     * Entries follow element order, index 0 the string serializer and index 1 the LicenseState
     * serializer.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        val typeSerial0: kotlinx.serialization.KSerializer<*> = kotlinx.serialization.internal.StringSerializer
        val typeSerial1 = stateAfterUnregisterSerializer
        return arrayOf(typeSerial0, typeSerial1)
    }
    /**
     * Serial name ProFloatingState with two required elements, in line with the missing-field
     * check in readObject.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("ProFloatingState", this, 2).apply {
                addElement("sessionId", isOptional = false)
                addElement("stateAfterUnregister", isOptional = false)
            }
}
