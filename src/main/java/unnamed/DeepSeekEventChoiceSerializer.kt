/*
 * Converts DeepSeekEvent.Choice to and from a three-element structure of index, message and
 * finish_reason for kotlinx.serialization. The descriptor fixes element names and order.
 * writeChoice and readChoice each open a structure on that descriptor, write or decode by element
 * index, then close it, and serialize and deserialize simply forward to them. Nested message
 * values go through DeepSeekEventMessageSerializer, so the two serializers must agree on the
 * Message shape.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekEvent.Choice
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
object DeepSeekEventChoiceSerializer : GeneratedSerializer<Choice> {
    /**
     * Element indices 0, 1 and 2 here are the same indices readChoice matches on and
     * childSerializers lists in order, so reordering one without the others would pair values with
     * the wrong fields.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekEvent.Choice", this, 3).apply {
            addElement("index", isOptional = false)
            addElement("message", isOptional = false)
            addElement("finish_reason", isOptional = false)
        }

    public fun writeChoice(encoder: Encoder, value: Choice) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // Writing the fields is left to Choice's write$Self; this method only brackets it with
        // beginStructure and endStructure on the same descriptor.
        Choice.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    public fun readChoice(decoder: Decoder): Choice {
        val descriptor = descriptor
        var index: Int = 0
        var message: Message? = null
        var finishReason: String? = null
        // Presence mask: bit 0 is index, bit 1 is message and bit 2 is finish_reason, so a
        // complete choice gives 0x7.
        var seen0 = 0

        val input = decoder.beginStructure(descriptor)

        // When the format reports sequential decoding, all three elements are read in descriptor
        // order and the mask is set to 0x7 without checking each element.
        if (input.decodeSequentially()) {
            index = input.decodeIntElement(descriptor, 0)
            message = input.decodeSerializableElement(descriptor, 1, DeepSeekEventMessageSerializer, message)
            finishReason = input.decodeStringElement(descriptor, 2)
            seen0 = 0x00000007
        } else {
            var done = false
            while (!done) {
                // If a key repeats in the input, the later value overwrites the earlier one and
                // sets the same bit again, so duplicates go unnoticed here. If finish_reason never
                // arrives, the mask ends at 0x3 rather than 0x7.
                when (val idx = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        index = input.decodeIntElement(descriptor, 0)
                        seen0 = seen0 or 0x00000001
                    }
                    1 -> {
                        message = input.decodeSerializableElement(descriptor, 1, DeepSeekEventMessageSerializer, message)
                        seen0 = seen0 or 0x00000002
                    }
                    2 -> {
                        finishReason = input.decodeStringElement(descriptor, 2)
                        seen0 = seen0 or 0x00000004
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        input.endStructure(descriptor)

        // the constructor checks the seen mask for missing required elements
        return Choice(seen0, index, message, finishReason, null)
    }

    /**
     * The order must match the descriptor: Int for index, the message serializer, then String for
     * finish_reason.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        DeepSeekEventMessageSerializer,
        String.serializer()
    )

    override fun serialize(encoder: Encoder, value: Choice) {
        writeChoice(encoder, value)
    }

    override fun deserialize(decoder: Decoder): Choice {
        return readChoice(decoder)
    }
}
