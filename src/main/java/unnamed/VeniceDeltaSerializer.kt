/*
 * Converts VeniceDelta to and from structured formats through kotlinx.serialization, with two
 * optional string elements, content and role. Writing is delegated to VeniceDelta.writeSelf inside
 * one composite structure. Reading decodes both strings itself, tracks which were present in a bit
 * mask and builds the object from the mask and values. VeniceChoiceSerializer nests this
 * serializer for its delta and message elements.
 */
package unnamed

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
object VeniceDeltaSerializer : GeneratedSerializer<VeniceDelta> {
    /**
     * Both elements are optional, and the order of the addElement calls puts content at index 0
     * and role at index 1, the indexes that read and childSerializers rely on.
     */
    override val descriptor: SerialDescriptor = run {
        val serialDesc =
            PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceDelta", this, 2)
        serialDesc.addElement("content", true)
        serialDesc.addElement("role", true)
        serialDesc
    }

    fun write(encoder: Encoder, self: VeniceDelta) {
        val output = encoder.beginStructure(descriptor)
        VeniceDelta.writeSelf(self, output, descriptor)
        output.endStructure(descriptor)
    }

    fun read(decoder: Decoder): VeniceDelta {
        val output = decoder.beginStructure(descriptor)
        var local0: String? = null
        var local1: String? = null
        // Bit 1 marks content and bit 2 role; a delta holding only role gives mask 2 with content
        // left null.
        var seenMask0 = 0
        // In sequential mode both strings are read in order, so the mask always ends at 3.
        if (output.decodeSequentially()) {
            local0 = output.decodeNullableSerializableElement(
                descriptor,
                0,
                String.serializer(),
                local0
            )
            seenMask0 = seenMask0 or 1
            local1 = output.decodeNullableSerializableElement(
                descriptor,
                1,
                String.serializer(),
                local1
            )
            seenMask0 = seenMask0 or 2
        } else {
            var i = 1
            // Otherwise indexes are requested until DECODE_DONE; a repeated key overwrites the
            // earlier string, and any index other than 0 or 1 throws UnknownFieldException.
            while (i != 0) {
                val index0: Int = output.decodeElementIndex(descriptor)
                when (index0) {
                    CompositeDecoder.DECODE_DONE -> i = 0
                    0 -> {
                        local0 = output.decodeNullableSerializableElement(
                            descriptor,
                            0,
                            String.serializer(),
                            local0
                        )
                        seenMask0 = seenMask0 or 1
                    }
                    1 -> {
                        local1 = output.decodeNullableSerializableElement(
                            descriptor,
                            1,
                            String.serializer(),
                            local1
                        )
                        seenMask0 = seenMask0 or 2
                    }
                    else -> throw UnknownFieldException(index0)
                }
            }
        }
        output.endStructure(descriptor)
        // The mask is passed first so the constructor receives which fields appeared; the final
        // argument is always null here.
        return VeniceDelta(seenMask0, local0, local1, null)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer().nullable,
            String.serializer().nullable
        )
    }

    override fun serialize(encoder: Encoder, value: VeniceDelta) {
        write(encoder, value)
    }

    override fun deserialize(decoder: Decoder): VeniceDelta {
        return read(decoder)
    }
}
