/*
 * Converts VeniceEvent, a top-level record with optional choices and usage, to and from structured
 * formats through kotlinx.serialization. Writing goes through VeniceEvent.writeSelf. Reading
 * decodes each element, marks which were present in a bit mask and builds the event from the mask
 * and values. The choices list serializer is not named here but taken from entry 0 of
 * VeniceEvent.serializers(), while usage is handled by VeniceUsageSerializer.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent
import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceChoice
import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceUsage
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object VeniceEventSerializer : GeneratedSerializer<VeniceEvent> {
    /**
     * Both elements are optional, so an event with neither choices nor usage still decodes;
     * choices sits at index 0 and usage at index 1.
     */
    override val descriptor: SerialDescriptor = run {
        val serialDesc = PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.venice.http.VeniceEvent",
            this,
            2
        )
        serialDesc.addElement("choices", true)
        serialDesc.addElement("usage", true)
        serialDesc
    }

    fun write(encoder: Encoder, self: VeniceEvent) {
        val output = encoder.beginStructure(descriptor)
        VeniceEvent.writeSelf(self, output, descriptor)
        output.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    fun read(decoder: Decoder): VeniceEvent {
        val output = decoder.beginStructure(descriptor)
        // The array is fetched once before decoding. Entry 0 is read through its value property
        // and cast without a check, which relies on it serializing List<VeniceChoice>.
        val childSerializers = VeniceEvent.serializers()
        var local0: List<VeniceChoice>? = null
        var local1: VeniceUsage? = null
        // Bit 1 marks choices and bit 2 usage; a usage-only event gives mask 2 and null choices.
        var seenMask0 = 0
        // Sequential mode reads choices and then usage in index order, ending with mask 3.
        if (output.decodeSequentially()) {
            local0 = output.decodeNullableSerializableElement(
                descriptor,
                0,
                childSerializers[0].value as DeserializationStrategy<List<VeniceChoice>>,
                local0
            )
            seenMask0 = seenMask0 or 1
            local1 = output.decodeNullableSerializableElement(
                descriptor,
                1,
                VeniceUsageSerializer,
                local1
            )
            seenMask0 = seenMask0 or 2
        } else {
            var i = 1
            // Otherwise elements are read in whatever order the decoder reports until DECODE_DONE.
            // A repeated key keeps the later value, and an index other than 0 or 1 throws
            // UnknownFieldException.
            while (i != 0) {
                val index0: Int = output.decodeElementIndex(descriptor)
                when (index0) {
                    CompositeDecoder.DECODE_DONE -> i = 0
                    0 -> {
                        local0 = output.decodeNullableSerializableElement(
                            descriptor,
                            0,
                            childSerializers[0].value as DeserializationStrategy<List<VeniceChoice>>,
                            local0
                        )
                        seenMask0 = seenMask0 or 1
                    }
                    1 -> {
                        local1 = output.decodeNullableSerializableElement(
                            descriptor,
                            1,
                            VeniceUsageSerializer,
                            local1
                        )
                        seenMask0 = seenMask0 or 2
                    }
                    else -> throw UnknownFieldException(index0)
                }
            }
        }
        output.endStructure(descriptor)
        return VeniceEvent(seenMask0, local0, local1, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = VeniceEvent.serializers()
        return arrayOf(
            (childSerializers[0].value as KSerializer<List<VeniceChoice>>).nullable,
            VeniceUsageSerializer.nullable
        )
    }

    override fun serialize(encoder: Encoder, value: VeniceEvent) {
        write(encoder, value)
    }

    override fun deserialize(decoder: Decoder): VeniceEvent {
        return read(decoder)
    }
}
