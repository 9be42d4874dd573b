/*
 * Encodes and decodes the usage record of server tool calls as a structure of two longs,
 * web_fetch_requests at index 0 and web_search_requests at index 1. serialize writes both in index
 * order. deserialize takes elements in whatever order the decoder reports them, stores each by
 * index and marks it in a bit mask, then builds the record. The descriptor, childSerializers and
 * both methods all rely on this same index order, so an element added to one needs the same index
 * in all of them.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent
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
 * Serializer for ClaudeUsage.ServerToolUse: both request counts required.
 */
object ServerToolUseSerializer : GeneratedSerializer<AnthropicEvent.ClaudeUsage.ServerToolUse> {
    /**
     * The 2 is the element count; false marks each element as required, so input lacking either
     * one is refused.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.anthropic.http.AnthropicEvent.ClaudeUsage.ServerToolUse", this, 2).apply {
        addElement("web_fetch_requests", false)
        addElement("web_search_requests", false)
    }

    /**
     * Entry i serves element i of the descriptor, in both directions.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(), Long.serializer())

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: AnthropicEvent.ClaudeUsage.ServerToolUse) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<Long>, value.webFetchRequests)
        output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<Long>, value.webSearchRequests)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): AnthropicEvent.ClaudeUsage.ServerToolUse {
        val serializers = childSerializers()
        // The previous value at the index is passed to each decode call, so a repeated element
        // replaces the earlier one.
        val values = arrayOfNulls<Any?>(2)
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            if (index !in 0 until 2) throw UnknownFieldException(index)
            values[index] = input.decodeSerializableElement(descriptor, index, serializers[index] as KSerializer<Any?>, values[index])
            // Input holding only web_search_requests leaves seen = 2; 2 and 3 gives 2, not 3, so
            // the check below reports web_fetch_requests as missing.
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        // The check runs after endStructure, once the whole object has been read.
        if (seen and 3 != 3) throwMissingFieldException(seen, 3, descriptor)
        return AnthropicEvent.ClaudeUsage.ServerToolUse(
            values[0] as Long,
            values[1] as Long
        )
    }
}
