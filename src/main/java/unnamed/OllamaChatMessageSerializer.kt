/*
 * Converts OllamaChatMessage to and from a two-element structure of role and content strings.
 * deserialize reads both elements, either in fixed order or by index, and sets one bit of a
 * presence mask for each element it reads. It then passes the mask and the values to the class
 * constructor. serialize hands element writing to the class's own write$Self$common_ai function
 * inside encodeStructure.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaChatMessage

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

public object OllamaChatMessageSerializer : GeneratedSerializer<OllamaChatMessage> {
    /**
     * The element order here fixes the indices 0 and 1 that deserialize uses; the false flag marks
     * both elements as not optional.
     */
    public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.ollama.http.OllamaChatMessage", this, 2).apply {
        addElement("role", false)
        addElement("content", false)
    }
    public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer, StringSerializer
    )
    public override fun deserialize(decoder: Decoder): OllamaChatMessage {
        val descriptor: SerialDescriptor = this.descriptor
        // Bit 0x1 records role and 0x2 records content, so a message with both keys yields mask 3
        // and one missing content yields 1.
        var mask0: Int = 0
        var local0: String? = null
        var local1: String? = null
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        // When the decoder offers sequential mode, elements are read in declared order without
        // asking for indices.
        if (input.decodeSequentially()) {
            local0 = input.decodeStringElement(descriptor, index = 0)
            mask0 = mask0 or 0x00000001
            local1 = input.decodeStringElement(descriptor, index = 1)
            mask0 = mask0 or 0x00000002
        } else {
            var done0: Boolean = false
            while (!done0) {
                val index: Int = input.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> done0 = true
                    // A repeated key overwrites the earlier value, and the mask bit simply stays
                    // set.
                    0 -> { local0 = input.decodeStringElement(descriptor, 0); mask0 = mask0 or 0x00000001 }
                    1 -> { local1 = input.decodeStringElement(descriptor, 1); mask0 = mask0 or 0x00000002 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)

        return OllamaChatMessage(
            mask0,
            local0,
            local1,
            null,
        )

    }
    public override fun serialize(encoder: Encoder, value: OllamaChatMessage): Unit {
        val descriptor: SerialDescriptor = this.descriptor
        encoder.encodeStructure(descriptor) {
            OllamaChatMessage.`write$Self$common_ai`(value, this, descriptor)
        }
    }
}
