/*
 * Converts VeniceChoice to and from structured formats through kotlinx.serialization, with three
 * optional elements: delta, message and finish_reason. serialize and deserialize forward to write
 * and read. write hands field output to VeniceChoice.writeSelf. read decodes each element itself,
 * nesting VeniceDeltaSerializer for both delta and message, and builds the object from a presence
 * bit mask and the decoded values.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceChoice
import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceDelta
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object VeniceChoiceSerializer : GeneratedSerializer<VeniceChoice> {
    /**
     * All three elements are optional, so input may omit any of them; the order of the addElement
     * calls fixes the indexes 0, 1 and 2 that read and childSerializers rely on.
     */
    override val descriptor: SerialDescriptor = run {
        val serialDesc =
            PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceChoice", this, 3)
        serialDesc.addElement("delta", true)
        serialDesc.addElement("message", true)
        serialDesc.addElement("finish_reason", true)
        serialDesc
    }

    fun write(encoder: Encoder, self: VeniceChoice) {
        val output = encoder.beginStructure(descriptor)
        // Field output is left to VeniceChoice.writeSelf, which receives the open composite
        // encoder and this descriptor.
        VeniceChoice.writeSelf(self, output, descriptor)
        output.endStructure(descriptor)
    }

    fun read(decoder: Decoder): VeniceChoice {
        val output = decoder.beginStructure(descriptor)
        var local0: VeniceDelta? = null
        var local1: VeniceDelta? = null
        var local2: String? = null
        // Bit 1 marks delta, bit 2 message and bit 4 finish_reason; input holding only
        // finish_reason leaves the mask at 4 and both deltas null.
        var seenMask0 = 0
        // Sequential mode, when the decoder offers it, reads all three elements in index order, so
        // the mask always ends at 7.
        if (output.decodeSequentially()) {
            local0 = output.decodeNullableSerializableElement(
                descriptor,
                0,
                VeniceDeltaSerializer,
                local0
            )
            seenMask0 = seenMask0 or 1
            local1 = output.decodeNullableSerializableElement(
                descriptor,
                1,
                VeniceDeltaSerializer,
                local1
            )
            seenMask0 = seenMask0 or 2
            local2 = output.decodeNullableSerializableElement(
                descriptor,
                2,
                String.serializer(),
                local2
            )
            seenMask0 = seenMask0 or 4
        } else {
            var i = 1
            // Otherwise indexes arrive in any order until DECODE_DONE; each element is decoded
            // with its current value passed as the previous one, and a repeated key stores the
            // later result.
            while (i != 0) {
                val index0: Int = output.decodeElementIndex(descriptor)
                // An index outside 0 to 2 throws UnknownFieldException.
                when (index0) {
                    CompositeDecoder.DECODE_DONE -> i = 0
                    0 -> {
                        local0 = output.decodeNullableSerializableElement(
                            descriptor,
                            0,
                            VeniceDeltaSerializer,
                            local0
                        )
                        seenMask0 = seenMask0 or 1
                    }
                    1 -> {
                        local1 = output.decodeNullableSerializableElement(
                            descriptor,
                            1,
                            VeniceDeltaSerializer,
                            local1
                        )
                        seenMask0 = seenMask0 or 2
                    }
                    2 -> {
                        local2 = output.decodeNullableSerializableElement(
                            descriptor,
                            2,
                            String.serializer(),
                            local2
                        )
                        seenMask0 = seenMask0 or 4
                    }
                    else -> throw UnknownFieldException(index0)
                }
            }
        }
        output.endStructure(descriptor)
        // The mask goes first so the constructor receives which fields the input supplied; the
        // last argument is always null here.
        return VeniceChoice(seenMask0, local0, local1, local2, null)
    }

    /**
     * Element serializers in descriptor order, each nullable to match the nullable fields that
     * read decodes into.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            VeniceDeltaSerializer.nullable,
            VeniceDeltaSerializer.nullable,
            String.serializer().nullable
        )
    }

    override fun serialize(encoder: Encoder, value: VeniceChoice) {
        write(encoder, value)
    }

    override fun deserialize(decoder: Decoder): VeniceChoice {
        return read(decoder)
    }
}
