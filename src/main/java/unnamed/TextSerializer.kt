/*
 * Converts the text variant of AiContent to and from its serialized form. "TEXT" is the serial
 * name that a polymorphic format writes as the type discriminator. The single text element is
 * required, so decoding fails when it is absent.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Serializer for AiContent.Text; "TEXT" is its serial name and so the discriminator value.
 */
object TextSerializer : GeneratedSerializer<AiContent.Text> {
    /**
     * The false flag makes "text" mandatory, unlike the optional elements of the streaming
     * serializers.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("TEXT", this, 1).apply {
        addElement("text", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

    override fun serialize(encoder: Encoder, value: AiContent.Text) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.text)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): AiContent.Text {
        // Bit 1 records that text was read. The check after the loop compares it with mask 1, so a
        // missing key is reported with the descriptor's field name.
        var seen = 0
        var text: String? = null
        val input = decoder.beginStructure(descriptor)
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> { text = input.decodeStringElement(descriptor, 0); seen = seen or 1 }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        if (seen != 1) throwMissingFieldException(seen, 1, descriptor)
        // The non-null assertion cannot fail here, because seen equals 1 only after text was
        // assigned.
        return AiContent.Text(text!!)
    }
}
