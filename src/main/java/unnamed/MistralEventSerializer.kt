/*
 * Converts one streamed Mistral event to and from kotlinx.serialization formats; an event has
 * required id and model strings plus optional choices and usage. Encoding wraps the class's own
 * write routine between begin-structure and end-structure calls. Decoding fills four locals, marks
 * each element it reads with one bit, and builds the event through the mask-taking constructor.
 * The choices list is decoded through MistralEvent's serializer table, and usage through
 * MistralUsageSerializer.
 */
package unnamed

import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

public object MistralEventSerializer : GeneratedSerializer<MistralEvent> {

    public override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.mistral.http.MistralEvent", this@MistralEventSerializer, 4)
            .apply {
                // id and model are required, while choices and usage may be absent; indices 0 to 3
                // must stay aligned with both decode paths and childSerializers.
                addElement("id", false)
                addElement("model", false)
                addElement("choices", true)
                addElement("usage", true)
            }

    public override fun serialize(encoder: Encoder, value: MistralEvent) = MistralEventSerializer.encodeValue(encoder, value)

    public override fun deserialize(decoder: Decoder): MistralEvent = MistralEventSerializer.decodeValue(decoder)

    public fun encodeValue(encoder: Encoder, value: MistralEvent) {
        val serialDesc = MistralEventSerializer.descriptor
        val structEnc: CompositeEncoder = encoder.beginStructure(serialDesc)
        MistralEvent.`write$Self$common_ai`(value, structEnc, serialDesc)
        structEnc.endStructure(serialDesc)
    }

    public fun decodeValue(decoder: Decoder): MistralEvent {
        val exclExplicitSer = exclExplicitSer@{
            // Loop flag for the unordered path, cleared when DECODE_DONE comes back.
            var index = 1
            // Bits 1, 2, 4 and 8 stand for id, model, choices and usage: an event with only id and
            // model gives 3, and one with all four gives 15.
            var bitMask = 0
            var id: String? = null
            var model: String? = null
            var choices: List<MistralEvent.Choice>? = null
            var usage: MistralEvent.Usage? = null
            val serialDesc = MistralEventSerializer.descriptor
            val structDec0: CompositeDecoder = decoder.beginStructure(serialDesc)
            // Sequential formats deliver all four elements in order, so each is read once and
            // every bit is set.
            if (structDec0.decodeSequentially()) {
                id = structDec0.decodeStringElement(serialDesc, 0)
                bitMask = bitMask or 1
                model = structDec0.decodeStringElement(serialDesc, 1)
                bitMask = bitMask or 2
                // The list strategy is taken from slot 2 of the class's serializer table, read
                // through value and cast to a Choice-list strategy; childSerializers uses the same
                // slot.
                choices = structDec0.decodeNullableSerializableElement(
                    serialDesc, 2,
                    MistralEvent.serializers[2].value as DeserializationStrategy<List<MistralEvent.Choice>>, choices
                )
                bitMask = bitMask or 4
                usage = structDec0.decodeNullableSerializableElement(serialDesc, 3, MistralUsageSerializer, usage)
                bitMask = bitMask or 8
            } else while (index != 0) when (val i = structDec0.decodeElementIndex(serialDesc)) {
                // The end of the object stops the loop; keys may come in any order, and an index
                // above 3 throws UnknownFieldException.
                CompositeDecoder.DECODE_DONE -> index = 0
                0 -> {
                    id = structDec0.decodeStringElement(serialDesc, 0)
                    bitMask = bitMask or 1
                }

                1 -> {
                    model = structDec0.decodeStringElement(serialDesc, 1)
                    bitMask = bitMask or 2
                }

                2 -> {
                    choices = structDec0.decodeNullableSerializableElement(
                        serialDesc, 2,
                        MistralEvent.serializers[2].value as DeserializationStrategy<List<MistralEvent.Choice>>, choices
                    )
                    bitMask = bitMask or 4
                }

                3 -> {
                    usage = structDec0.decodeNullableSerializableElement(serialDesc, 3, MistralUsageSerializer, usage)
                    bitMask = bitMask or 8
                }

                else -> throw UnknownFieldException(i)
            }
            structDec0.endStructure(serialDesc)
            // An id or model that was never read stays null here, and the mask passed with the
            // values records which elements were seen.
            MistralEvent(bitMask, id, model, choices, usage, null)
        }
        return exclExplicitSer()
    }

    /**
     * The order must mirror the descriptor: two plain string serializers, then the nullable
     * choices and usage serializers.
     */
    public override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            StringSerializer,
            MistralEvent.serializers[2].value.nullable,
            MistralUsageSerializer.nullable,
        )
}
