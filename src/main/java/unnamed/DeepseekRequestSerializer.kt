/*
 * Serializes a Deepseek chat request and its messages with kotlinx.serialization. Each descriptor
 * fixes the fields' index order, and serialize writes them in that order. deserialize reads fields
 * in any order by index and records each one in a bit mask. It fails with a missing-field error
 * unless every bit is set. The request serializer delegates its messages list to the message
 * serializer.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepseekRequest
import com.alravia.common_ai.provider.impl.deepseek.http.DeepseekRequest.DeepseekMessage
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Serializer for DeepseekRequest: model, stream and messages, all required.
 */
object DeepseekRequestSerializer : GeneratedSerializer<DeepseekRequest> {
    /**
     * One list serializer built on DeepseekMessageSerializer is shared by serialize, deserialize
     * and childSerializers.
     */
    private val messages = ListSerializer(DeepseekMessageSerializer)

    /**
     * The element names become the JSON keys. false marks each element as required, so none may be
     * left out when decoding.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.DeepseekRequest", this, 3).apply {
        addElement("model", false)
        addElement("stream", false)
        addElement("messages", false)
    }

    override fun serialize(encoder: Encoder, value: DeepseekRequest) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.model)
        output.encodeBooleanElement(descriptor, 1, value.stream)
        output.encodeSerializableElement(descriptor, 2, messages, value.messages)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): DeepseekRequest {
        // Bits 1, 2 and 4 record that model, stream and messages were read.
        var seen = 0
        var model: String? = null
        var stream = false
        var list: List<DeepseekMessage>? = null
        val input = decoder.beginStructure(descriptor)
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                // DECODE_DONE ends the loop. An index the descriptor does not define throws
                // UnknownFieldException.
                CompositeDecoder.DECODE_DONE -> break
                0 -> { model = input.decodeStringElement(descriptor, 0); seen = seen or 1 }
                1 -> { stream = input.decodeBooleanElement(descriptor, 1); seen = seen or 2 }
                2 -> { list = input.decodeSerializableElement(descriptor, 2, messages, list); seen = seen or 4 }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Input without stream gives seen = 5, and 5 and 7 is 5, not 7. The exception then reports
        // the missing field.
        if (seen and 7 != 7) throwMissingFieldException(seen, 7, descriptor)
        // The mask check guarantees that model and list were set, so these non-null assertions
        // hold.
        return DeepseekRequest(model!!, stream, list!!)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Boolean.serializer(), messages)
}

/**
 * Serializes a message as role and content, both required strings, in that index order.
 */
object DeepseekMessageSerializer : GeneratedSerializer<DeepseekMessage> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.DeepseekRequest.DeepseekMessage", this, 2).apply {
        addElement("role", false)
        addElement("content", false)
    }

    override fun serialize(encoder: Encoder, value: DeepseekMessage) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.role)
        output.encodeStringElement(descriptor, 1, value.content)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): DeepseekMessage {
        var seen = 0
        var role: String? = null
        var content: String? = null
        val input = decoder.beginStructure(descriptor)
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> { role = input.decodeStringElement(descriptor, 0); seen = seen or 1 }
                1 -> { content = input.decodeStringElement(descriptor, 1); seen = seen or 2 }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Same check with two bits: a message with only a role gives seen = 1, and 1 and 3 is 1,
        // so decoding fails.
        if (seen and 3 != 3) throwMissingFieldException(seen, 3, descriptor)
        return DeepseekMessage(role!!, content!!)
    }

    /**
     * Element serializers are listed in the descriptor's index order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer())
}
