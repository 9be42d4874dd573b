/*
 * Converts streamed chat-completion chunks between their serialized form and
 * StreamingDeepSeekEvent, including the Choice objects inside them. The event serializer hands its
 * choices list to StreamingDeepSeekChoiceSerializer and its usage to DeepSeekUsageSerializer. The
 * choice serializer in turn hands its delta to DeltaSerializer2. Every element is optional, so a
 * chunk that carries only some fields still decodes, and defaults fill the rest.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent
import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekUsage
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for StreamingDeepSeekEvent: choices (empty when absent) and usage (null when absent).
 */
object StreamingDeepSeekEventSerializer : GeneratedSerializer<StreamingDeepSeekEvent> {
    /**
     * One list serializer is built once and shared by serialize, deserialize and childSerializers,
     * so all three agree on the element type.
     */
    private val choices = ListSerializer(StreamingDeepSeekChoiceSerializer)

    /**
     * Index 0 is choices and index 1 is usage. The true flag marks each element optional, which is
     * why deserialize starts from defaults instead of requiring both.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent", this, 2).apply {
        addElement("choices", true)
        addElement("usage", true)
    }

    override fun serialize(encoder: Encoder, value: StreamingDeepSeekEvent) {
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, choices, value.choices)
        // The nullable variant lets a null usage be written instead of failing.
        output.encodeNullableSerializableElement(descriptor, 1, DeepSeekUsageSerializer, value.usage)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): StreamingDeepSeekEvent {
        // These defaults stay when the input lacks a key: a chunk with choices but no usage yields
        // usage null, and an empty object yields an empty list and null.
        var list: List<StreamingDeepSeekEvent.Choice> = emptyList()
        var usage: DeepSeekUsage? = null
        val input = decoder.beginStructure(descriptor)
        while (true) {
            // Elements arrive in input order, not index order, and any index other than 0 or 1
            // raises UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                // The current value is passed in as the previous one, as the decoder API expects
                // for a key that repeats.
                0 -> list = input.decodeSerializableElement(descriptor, 0, choices, list)
                1 -> usage = input.decodeNullableSerializableElement(descriptor, 1, DeepSeekUsageSerializer, usage)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return StreamingDeepSeekEvent(list, usage)
    }

    /**
     * The order matches the descriptor indices, and usage is wrapped as nullable, as in serialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(choices, DeepSeekUsageSerializer.nullable)
}

object StreamingDeepSeekChoiceSerializer : GeneratedSerializer<StreamingDeepSeekEvent.Choice> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent.Choice", this, 1).apply {
        addElement("delta", true)
    }

    override fun serialize(encoder: Encoder, value: StreamingDeepSeekEvent.Choice) {
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, DeltaSerializer2, value.delta)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): StreamingDeepSeekEvent.Choice {
        // A choice without a delta gets an empty Delta instead of null.
        var delta = StreamingDeepSeekEvent.Delta()
        val input = decoder.beginStructure(descriptor)
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> delta = input.decodeSerializableElement(descriptor, 0, DeltaSerializer2, delta)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return StreamingDeepSeekEvent.Choice(delta)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(DeltaSerializer2)
}
