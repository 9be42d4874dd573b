/*
 * Converts a delta object that holds optional content and role strings to and from the
 * kotlinx.serialization format. GrokChoiceSerializer uses it for both its delta and message
 * fields. Encoding delegates to GrokDelta.writeSelf inside one structure. Decoding reads the two
 * nullable strings by descriptor index and constructs GrokDelta(content, role).
 */
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokDelta
import kotlinx.serialization.InternalSerializationApi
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

object GrokDeltaSerializer : GeneratedSerializer<GrokDelta> {
    /**
     * Both elements are optional, so a missing content or role key decodes as null rather than
     * failing.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokDelta", this, 2).apply {
        addElement("content", true)
        addElement("role", true)
    }
    override fun serialize(encoder: Encoder, value: GrokDelta) {
        val composite = encoder.beginStructure(descriptor)
        GrokDelta.writeSelf(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
    override fun deserialize(decoder: Decoder): GrokDelta {
        val composite = decoder.beginStructure(descriptor)
        var readAll = false
        var content: String? = null
        var role: String? = null
        var index: Int
        // When the decoder supports sequential reading, elements 0 and 1 are read in order without
        // asking for indices.
        if (composite.decodeSequentially()) {
            content = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), content)
            role = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), role)
        } else {
            while (true) {
                if (readAll) break
                index = composite.decodeElementIndex(descriptor)
                // An input such as {"role":"assistant"} yields index 1 and then DECODE_DONE,
                // giving GrokDelta(null, "assistant"). Any index other than 0, 1 or DECODE_DONE
                // throws UnknownFieldException.
                when (index) {
                    CompositeDecoder.DECODE_DONE -> { readAll = true }
                    0 -> { content = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), content) }
                    1 -> { role = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), role) }
                    else -> { throw UnknownFieldException(index) }
                }
            }
        }
        // endStructure must follow the last read so that the decoder closes the object before the
        // result is built.
        composite.endStructure(descriptor)
        return GrokDelta(content, role)
    }
    override fun childSerializers(): Array<KSerializer<out Any?>> {
        return arrayOf(String.serializer().nullable, String.serializer().nullable)
    }

}
