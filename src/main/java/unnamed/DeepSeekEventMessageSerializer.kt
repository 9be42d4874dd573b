/*
 * Converts DeepSeekEvent.Message to and from a two-element structure of role and content strings
 * for kotlinx.serialization. writeMessage hands field writing to Message's write$Self inside a
 * beginStructure and endStructure pair. readMessage decodes the strings by element index and
 * builds a Message from them plus a bitmask recording which ones were present.
 * DeepSeekEventChoiceSerializer uses this object for the message element of each choice.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekEvent.Message
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object DeepSeekEventMessageSerializer : GeneratedSerializer<Message> {
    /**
     * Element 0 is role and element 1 is content, and both readMessage and childSerializers rely
     * on these indices.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekEvent.Message", this, 2).apply {
            addElement("role", isOptional = false)
            addElement("content", isOptional = false)
        }

    public fun writeMessage(encoder: Encoder, value: Message) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        Message.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    public fun readMessage(decoder: Decoder): Message {
        val descriptor = descriptor
        var role: String? = null
        var content: String? = null
        // Bit 0 marks role and bit 1 marks content; both strings stay null until they are decoded.
        var seen0 = 0

        val input = decoder.beginStructure(descriptor)

        // Sequential formats supply both elements in order, so the mask is set straight to 0x3.
        if (input.decodeSequentially()) {
            role = input.decodeStringElement(descriptor, 0)
            content = input.decodeStringElement(descriptor, 1)
            seen0 = 0x00000003
        } else {
            var done = false
            while (!done) {
                // Out-of-order formats report each key's index. A message carrying only content
                // ends with mask 0x2 and role still null, and any index above 1 throws
                // UnknownFieldException.
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        role = input.decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 0x00000001
                    }
                    1 -> {
                        content = input.decodeStringElement(descriptor, 1)
                        seen0 = seen0 or 0x00000002
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)

        // the constructor checks the seen mask for missing required elements
        return Message(seen0, role, content, null)
    }

    /**
     * Two String serializers, in descriptor order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer()
    )

    override fun serialize(encoder: Encoder, value: Message) {
        writeMessage(encoder, value)
    }

    override fun deserialize(decoder: Decoder): Message {
        return readMessage(decoder)
    }
}
