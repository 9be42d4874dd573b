/*
 * Converts AiMessage to and from a two-element structure, with role at index 0 and content at
 * index 1, following the kotlinx.serialization generated-serializer pattern. Writing opens a
 * structure, hands the fields to AiMessage.write and then closes the structure. Reading decodes
 * both elements in order when the format allows sequential decoding; otherwise it loops over
 * element indices until DECODE_DONE. A bitmask records which elements arrived, and both must be
 * present before the message is built. childSerializers and deserialize both take their element
 * serializers from AiMessage.serializers.
 */
package unnamed

import com.alravia.common_ai.conversation.message.AiContent
import com.alravia.common_ai.conversation.message.AiMessage
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object AiMessageSerializer : GeneratedSerializer<AiMessage> {
    /**
     * Both elements are added as non-optional, and their order here fixes the indices 0 and 1 that
     * deserialize matches on.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.conversation.message.AiMessage", this, 2).apply {
        addElement("role", false)
        addElement("content", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = AiMessage.serializers
        return arrayOf<KSerializer<*>>(serializers[0].value, serializers[1].value)
    }

    override fun serialize(encoder: Encoder, value: AiMessage) {
        val composite = encoder.beginStructure(descriptor)
        AiMessage.write(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): AiMessage {
        // Bit 0 marks role and bit 1 marks content, so a complete read gives 0b11. If only role is
        // read, the mask is 0b01 and the content check below throws.
        var seen1 = 0b00000000
        val composite = decoder.beginStructure(descriptor)
        var role: MessageRole? = null
        var content: AiContent? = null
        val serializers = AiMessage.serializers
        // In sequential mode the format promises every element in descriptor order, so both bits
        // are set without checking.
        if (composite.decodeSequentially()) {
            role = composite.decodeSerializableElement(descriptor, 0, serializers[0].value as DeserializationStrategy<MessageRole>, role)
            seen1 = seen1 or 0b00000001
            content = composite.decodeSerializableElement(descriptor, 1, serializers[1].value as DeserializationStrategy<AiContent>, content)
            seen1 = seen1 or 0b00000010
        } else {
            var index = 0
            mainLoop@
            while (true) {
                // If an index repeats, that element is decoded again with the earlier value passed
                // in as the old value.
                index = composite.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE ->
                        break@mainLoop
                    0 -> {
                        role = composite.decodeSerializableElement(descriptor, 0, serializers[0].value as DeserializationStrategy<MessageRole>, role)
                        seen1 = seen1 or 0b00000001
                    }
                    1 -> {
                        content = composite.decodeSerializableElement(descriptor, 1, serializers[1].value as DeserializationStrategy<AiContent>, content)
                        seen1 = seen1 or 0b00000010
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before the missing-field checks run.
        composite.endStructure(descriptor)
        if (seen1 != 0b00000011) {
            if (seen1 and 0b00000001 == 0) throwMissingFieldException(seen1, 0b00000011, descriptor)
            if (seen1 and 0b00000010 == 0) throwMissingFieldException(seen1, 0b00000011, descriptor)
        }
        // This line is reached only when both bits are set, so both elements were decoded.
        return AiMessage(role!!, content!!)
    }
}
