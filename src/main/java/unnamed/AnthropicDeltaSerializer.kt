/*
 * Turns AnthropicEvent.Delta to and from a structure with one optional string element, text.
 * Encoding skips a null text unless the format asks for defaults. Decoding reads elements by index
 * into an array and records each one in a bit mask. When bit 0 stays clear, the delta gets a null
 * text.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for AnthropicEvent.Delta: the streamed text, absent in deltas that carry none.
 */
object AnthropicDeltaSerializer : GeneratedSerializer<AnthropicEvent.Delta> {
    /**
     * The element count is 1, and the true flag marks text as optional, so its absence is not an
     * error.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent.Delta", this, 1).apply {
        addElement("text", true)
    }

    /**
     * A nullable string, so an explicit JSON null is accepted as well.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable)

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: AnthropicEvent.Delta) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        // With default settings a null text is left out entirely. For example, a Delta(null)
        // writes an empty object.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.text != null)
            output.encodeNullableSerializableElement(descriptor, 0, serializers[0] as KSerializer<String>, value.text)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): AnthropicEvent.Delta {
        val serializers = childSerializers()
        // One slot per element, holding the decoded value until the structure ends.
        val values = arrayOfNulls<Any?>(1)
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            // Only index 0 exists. Any other index throws UnknownFieldException.
            if (index !in 0 until 1) throw UnknownFieldException(index)
            values[index] = input.decodeSerializableElement(descriptor, index, serializers[index] as KSerializer<Any?>, values[index])
            // Each element read sets its bit. For example, {"text":"Hi"} gives seen = 1, and {}
            // leaves seen = 0.
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        // Bit 0 clear means text never came, so null is used. Otherwise the stored value is used,
        // which may itself be null.
        return AnthropicEvent.Delta(
            if (seen and 1 == 0) null else values[0] as String?
        )
    }
}
