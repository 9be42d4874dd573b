/*
 * Converts one streamed choice, an integer index plus an optional delta, to and from
 * kotlinx.serialization formats. Encoding brackets the class's own write routine with
 * begin-structure and end-structure calls. Decoding reads elements into locals, sets one bit for
 * each element seen, and passes the mask and the values to the mask-taking constructor. The delta
 * serializer decodes the nested delta, so changes to Delta's shape are handled there rather than
 * here.
 */
package unnamed

import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent
import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent.Choice
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object MistralChoiceSerializer : GeneratedSerializer<MistralEvent.Choice> {
    public override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.mistral.http.MistralEvent.Choice", this@MistralChoiceSerializer, 2)
            .apply {
                // index is required (optional=false) and delta is optional; both decode paths and
                // childSerializers use positions 0 and 1.
                addElement("index", false)
                addElement("delta", true)
            }

    public override fun serialize(encoder: Encoder, value: MistralEvent.Choice) = MistralChoiceSerializer.encodeValue(encoder, value)

    public override fun deserialize(decoder: Decoder): MistralEvent.Choice = MistralChoiceSerializer.decodeValue(decoder)

    public fun encodeValue(encoder: Encoder, value: MistralEvent.Choice) {
        val serialDesc = MistralChoiceSerializer.descriptor
        val structEnc: CompositeEncoder = encoder.beginStructure(serialDesc)
        MistralEvent.Choice.`write$Self$common_ai`(value, structEnc, serialDesc)
        structEnc.endStructure(serialDesc)
    }

    public fun decodeValue(decoder: Decoder): MistralEvent.Choice {
        val exclExplicitSer = exclExplicitSer@{
            // This is only a loop flag; the choice's own index field is held in index0, so keep
            // the two apart when editing.
            var index = 1
            // Bit 1 marks index and bit 2 marks delta: {"index":0} alone gives a mask of 1, and
            // both keys give 3.
            var bitMask = 0
            var index0: Int = 0
            var delta: MistralEvent.Choice.Delta? = null
            val serialDesc = MistralChoiceSerializer.descriptor
            val structDec0: CompositeDecoder = decoder.beginStructure(serialDesc)
            // Sequential formats supply both elements in order, so both are read directly and both
            // bits are set.
            if (structDec0.decodeSequentially()) {
                index0 = structDec0.decodeIntElement(serialDesc, 0)
                bitMask = bitMask or 1
                // The delta serializer decodes the nested object, and a null in the input yields a
                // null delta.
                delta = structDec0.decodeNullableSerializableElement(
                    serialDesc, 1, MistralChoiceDeltaSerializer, delta
                )
                bitMask = bitMask or 2
            } else while (index != 0) when (val i = structDec0.decodeElementIndex(serialDesc)) {
                // On the unordered path, elements arrive in any order until DECODE_DONE, and any
                // index other than 0 or 1 throws UnknownFieldException.
                CompositeDecoder.DECODE_DONE -> index = 0
                0 -> {
                    index0 = structDec0.decodeIntElement(serialDesc, 0)
                    bitMask = bitMask or 1
                }

                1 -> {
                    delta = structDec0.decodeNullableSerializableElement(
                        serialDesc, 1, MistralChoiceDeltaSerializer, delta
                    )
                    bitMask = bitMask or 2
                }

                else -> throw UnknownFieldException(i)
            }
            structDec0.endStructure(serialDesc)
            // Elements that were never read keep their initial values (index0 = 0, delta = null);
            // the mask passed with them records which ones were actually read.
            Choice(bitMask, index0, delta, null)
        }
        return exclExplicitSer()
    }

    /**
     * Entries follow the descriptor's order: a plain Int serializer for index, then the nullable
     * delta serializer for delta.
     */
    public override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            IntSerializer,
            MistralChoiceDeltaSerializer.nullable,
        )
}
