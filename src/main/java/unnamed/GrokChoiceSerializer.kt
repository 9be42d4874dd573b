/*
 * Converts a choice object with optional delta, message and finish_reason fields to and from the
 * kotlinx.serialization format. Encoding hands the field writes to GrokChoice.writeSelf inside one
 * structure. Decoding reads up to three nullable fields, reads both delta and message through
 * GrokDeltaSerializer, and builds the choice from them. The descriptor's element order fixes the
 * indices that deserialize and childSerializers use, so all three must change together.
 */
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokChoice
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

object GrokChoiceSerializer : GeneratedSerializer<GrokChoice> {
    /**
     * Each element is added as optional, so input that lacks any of these keys still decodes and
     * leaves that field null.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokChoice", this, 3).apply {
        addElement("delta", true)
        addElement("message", true)
        addElement("finish_reason", true)
    }
    override fun serialize(encoder: Encoder, value: GrokChoice) {
        val composite = encoder.beginStructure(descriptor)
        GrokChoice.writeSelf(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
    override fun deserialize(decoder: Decoder): GrokChoice {
        val composite = decoder.beginStructure(descriptor)
        var readAll = false
        var delta: GrokDelta? = null
        var message: GrokDelta? = null
        var finishReason: String? = null
        var index: Int
        // A decoder that reports sequential decoding supplies elements in index order, so the
        // three reads need no index lookup.
        if (composite.decodeSequentially()) {
            delta = composite.decodeNullableSerializableElement(descriptor, 0, GrokDeltaSerializer, delta)
            message = composite.decodeNullableSerializableElement(descriptor, 1, GrokDeltaSerializer, message)
            finishReason = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), finishReason)
        } else {
            while (true) {
                if (readAll) break
                index = composite.decodeElementIndex(descriptor)
                // For input {"finish_reason":"stop"} the loop sees index 2 and then DECODE_DONE,
                // which yields GrokChoice(null, null, "stop"). Because the previous value is
                // passed back in, a repeated key overwrites the earlier value.
                when (index) {
                    CompositeDecoder.DECODE_DONE -> { readAll = true }
                    0 -> { delta = composite.decodeNullableSerializableElement(descriptor, 0, GrokDeltaSerializer, delta) }
                    1 -> { message = composite.decodeNullableSerializableElement(descriptor, 1, GrokDeltaSerializer, message) }
                    2 -> { finishReason = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), finishReason) }
                    else -> { throw UnknownFieldException(index) }
                }
            }
        }
        composite.endStructure(descriptor)
        return GrokChoice(delta, message, finishReason)
    }
    override fun childSerializers(): Array<KSerializer<out Any?>> {
        // The order must match descriptor indices 0 to 2: delta, message, finish_reason.
        return arrayOf(GrokDeltaSerializer.nullable, GrokDeltaSerializer.nullable, String.serializer().nullable)
    }

}
