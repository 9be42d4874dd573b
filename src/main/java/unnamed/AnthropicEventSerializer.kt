/*
 * Converts AnthropicEvent values to and from any kotlinx.serialization format using a
 * three-element descriptor: type, delta and usage. serialize and deserialize only forward to
 * writeEvent and readEvent. The usage element is handed to ClaudeUsageSerializer. Every element is
 * optional and nullable.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

object AnthropicEventSerializer : GeneratedSerializer<AnthropicEvent> {
    /**
     * Element indices follow the order of the addElement calls, from 0 for type to 2 for usage.
     * readEvent and childSerializers depend on that order.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent", this, 3).also {
            it.addElement("type", true)
            it.addElement("delta", true)
            it.addElement("usage", true)
        }
    fun writeEvent(encoder: Encoder, event: AnthropicEvent) {
        // writeSelf writes the elements inside the structure opened here, and endStructure must
        // follow it.
        val composite = encoder.beginStructure(descriptor)
        AnthropicEvent.writeSelf(event, composite, descriptor)
        composite.endStructure(descriptor)
    }
    fun readEvent(decoder: Decoder): AnthropicEvent {
        // All three start as null, so an element missing from the input gives a null property on
        // the result.
        var type: String? = null
        var delta: AnthropicEvent.Delta? = null
        var usage: AnthropicEvent.ClaudeUsage? = null
        val composite = decoder.beginStructure(descriptor)
        // decodeSequentially is true for formats that promise every element in descriptor order,
        // so the three elements can be read without asking for indices.
        if (composite.decodeSequentially()) {
            type = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), type)
            delta = composite.decodeNullableSerializableElement(descriptor, 1, AnthropicEvent.Delta.serializer(), delta)
            usage = composite.decodeNullableSerializableElement(descriptor, 2, ClaudeUsageSerializer, usage)
        } else {
            var decoding = true
            while (decoding) {
                // The format reports which element comes next. A repeated key reassigns its
                // variable, and any index outside 0 to 2 raises UnknownFieldException.
                val index = composite.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> decoding = false
                    0 -> type = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), type)
                    1 -> delta = composite.decodeNullableSerializableElement(descriptor, 1, AnthropicEvent.Delta.serializer(), delta)
                    2 -> usage = composite.decodeNullableSerializableElement(descriptor, 2, ClaudeUsageSerializer, usage)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        return AnthropicEvent(type = type, delta = delta, usage = usage)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(String.serializer().nullable, AnthropicEvent.Delta.serializer().nullable, ClaudeUsageSerializer.nullable)

    override fun serialize(encoder: Encoder, value: AnthropicEvent) {
        writeEvent(encoder, value)
    }

    override fun deserialize(decoder: Decoder): AnthropicEvent {
        return readEvent(decoder)
    }
}
