/*
 * Reads and writes TrialState as a one-element structure whose only field, startTimestampUtc, is
 * stored through LocalDateTimeSerializer as ISO text. deserialize goes through readObject, which
 * reads the element directly on a sequential decoder. Otherwise it loops over indices, marks the
 * field in a bit mask and throws if the field never appeared. serialize goes through writeObject,
 * which always writes that single element. The file-level suppression lets the object extend
 * internal library serializer types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

import com.alravia.dbschema.sys.licensing.states.TrialState
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object TrialStateSerializer : kotlinx.serialization.internal.GeneratedSerializer<TrialState> {
    private fun readObject(decoder: kotlinx.serialization.encoding.Decoder): TrialState {
        var input_startTimestampUtc: java.time.LocalDateTime? = null
        val readStruct = decoder.beginStructure(descriptor)
        // Sequential decoders deliver index 0 without an index lookup, so it is read at once.
        if (readStruct.decodeSequentially()) {
            input_startTimestampUtc = readStruct.decodeSerializableElement(descriptor,
                    0, LocalDateTimeSerializer, input_startTimestampUtc)
        } else {
            // Bit 0b1 marks startTimestampUtc as read; if the field is repeated, the last value
            // wins, with the earlier one passed as previousValue.
            var bitMask0 = 0
            loop@ while (true) {
                // -1 (DECODE_DONE) stops the loop, and any index but 0 is rejected.
                when (val index = readStruct.decodeElementIndex(descriptor)) {
                    -1 -> break@loop
                    0 -> {
                        input_startTimestampUtc = readStruct.decodeSerializableElement(descriptor,
                                0, LocalDateTimeSerializer, input_startTimestampUtc)
                        bitMask0 = bitMask0 or 0b1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            // An input with no startTimestampUtc leaves the mask at 0 and fails here with that
            // field name.
            if (bitMask0 != 0b1) {
                throw MissingFieldException("startTimestampUtc", descriptor.serialName)
            }
        }
        readStruct.endStructure(descriptor)
        // The !! holds because both branches either assigned the timestamp or threw first.
        val bean = TrialState(input_startTimestampUtc!!)
        return bean
    }
    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): TrialState {
        return readObject(decoder)
    }
    private fun writeObject(output: kotlinx.serialization.encoding.Encoder, obj: com.alravia.dbschema.sys.licensing.states.TrialState) {
        val writeStruct = output.beginStructure(
                descriptor)
        // The timestamp goes through LocalDateTimeSerializer, so formats store it as a string.
        writeStruct.encodeSerializableElement(descriptor, 0, LocalDateTimeSerializer,
                obj.startTimestampUtc)
        writeStruct.endStructure(descriptor)
    }
    override fun serialize(output: kotlinx.serialization.encoding.Encoder, obj: com.alravia.dbschema.sys.licensing.states.TrialState) {
        writeObject(output, obj)
    }
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        val typeSerial0: kotlinx.serialization.KSerializer<*> = LocalDateTimeSerializer
        return arrayOf(typeSerial0)
    }
    /**
     * Serial name TrialState with one required element, matching the missing-field check in
     * readObject.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("TrialState", this, 1).apply {
                addElement("startTimestampUtc", isOptional = false)
            }
}
