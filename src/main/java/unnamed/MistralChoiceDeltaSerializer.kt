/*
 * Converts a choice's incremental delta to and from any kotlinx.serialization format; its only
 * property is an optional, nullable content string. The descriptor names that single element.
 * Encoding calls the class's own write routine between a begin-structure call and an end-structure
 * call. Decoding reads the element into a local, records it in a bit mask and builds the value
 * through the mask-taking constructor. The choice serializer uses this object directly as the
 * strategy for its nested delta element.
 */
package unnamed

import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent
import com.alravia.common_ai.provider.impl.mistral.http.MistralEvent.Choice.Delta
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

public object MistralChoiceDeltaSerializer : GeneratedSerializer<MistralEvent.Choice.Delta> {
    public override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.mistral.http.MistralEvent.Choice.Delta", this@MistralChoiceDeltaSerializer, 1)
            .apply {
                // Marked optional (true), so a delta without a content key still decodes; the
                // decoders and childSerializers all rely on content being element index 0.
                addElement("content", true)
            }

    public override fun serialize(encoder: Encoder, value: MistralEvent.Choice.Delta) = MistralChoiceDeltaSerializer.encodeValue(encoder, value)

    public override fun deserialize(decoder: Decoder): MistralEvent.Choice.Delta = MistralChoiceDeltaSerializer.decodeValue(decoder)

    public fun encodeValue(encoder: Encoder, value: MistralEvent.Choice.Delta) {
        val serialDesc = MistralChoiceDeltaSerializer.descriptor
        // beginStructure and endStructure must bracket the write call, because the class's write
        // routine emits its fields into this composite encoder.
        val structEnc: CompositeEncoder = encoder.beginStructure(serialDesc)
        MistralEvent.Choice.Delta.`write$Self$common_ai`(value, structEnc, serialDesc)
        structEnc.endStructure(serialDesc)
    }

    public fun decodeValue(decoder: Decoder): MistralEvent.Choice.Delta {
        val exclExplicitSer = exclExplicitSer@{
            // This is a loop flag, not a field; it stays non-zero until DECODE_DONE arrives.
            var index = 1
            // Bit 1 is set once content has been read: an empty object leaves the mask at 0, and a
            // present content key makes it 1.
            var bitMask = 0
            var content: String? = null
            val serialDesc = MistralChoiceDeltaSerializer.descriptor
            val structDec0: CompositeDecoder = decoder.beginStructure(serialDesc)
            // Formats that report sequential decoding deliver every element in order, so content
            // is read once without asking for an index.
            if (structDec0.decodeSequentially()) {
                content = structDec0.decodeNullableSerializableElement(
                    serialDesc, 0, StringSerializer,
                    content
                )
                bitMask = bitMask or 1
            } else while (index != 0) when (val i = structDec0.decodeElementIndex(serialDesc)) {
                // decodeElementIndex returns DECODE_DONE at the end of the object; index 0 is
                // content, and any other index throws UnknownFieldException with that index.
                CompositeDecoder.DECODE_DONE -> index = 0
                0 -> {
                    // If the content key repeats, the earlier value is passed as the previous
                    // value and the later decoded value overwrites it.
                    content = structDec0.decodeNullableSerializableElement(
                        serialDesc, 0, StringSerializer,
                        content
                    )
                    bitMask = bitMask or 1
                }

                else -> throw UnknownFieldException(i)
            }
            structDec0.endStructure(serialDesc)
            // The mask and the decoded content go to the mask-taking constructor, with null in its
            // last parameter.
            Delta(bitMask, content, null)
        }
        return exclExplicitSer()
    }

    /**
     * Entries must follow the descriptor's order, and the nullable wrapper lets content decode as
     * null.
     */
    public override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer.nullable,
        )
}
