/*
 * Maps a usage record to and from four named elements with kotlinx.serialization. The descriptor
 * built in init fixes their names and the indices 0 to 3. encodeUsage writes all four in that
 * order, while decodeUsage reads them in whatever order the input gives them. serialize and
 * deserialize only hand off to those two.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceUsage
import com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokUsage.PromptTokensDetails
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder

/**
 * Serializer for VeniceUsage: four optional elements, absent ones keep their defaults.
 */
object VeniceUsageSerializer : kotlinx.serialization.internal.GeneratedSerializer<VeniceUsage> {
    /**
     * Assigned once in init; the element indices used when encoding and decoding follow the order
     * of the addElement calls there.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor

    fun `encodeUsage`(encoder: kotlinx.serialization.encoding.Encoder, usage: VeniceUsage) {
        val output = encoder.beginStructure(descriptor)
        output.encodeLongElement(descriptor, 0, usage.promptTokens)
        output.encodeLongElement(descriptor, 1, usage.completionTokens)
        output.encodeLongElement(descriptor, 2, usage.totalTokens)
        // Every element goes to the encoder with no check against its default value.
        output.encodeSerializableElement(descriptor, 3, PromptTokensDetailsSerializer3, usage.promptTokensDetails)
        output.endStructure(descriptor)
    }

    fun `decodeUsage`(decoder: kotlinx.serialization.encoding.Decoder): VeniceUsage {
        // These are the values for elements the input leaves out: an input holding only
        // total_tokens 5 decodes to counts 0, 0 and 5 with default details.
        var promptTokens = 0L
        var completionTokens = 0L
        var totalTokens = 0L
        var details: PromptTokensDetails? = null
        val input = decoder.beginStructure(descriptor)
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> promptTokens = input.decodeLongElement(descriptor, 0)
                1 -> completionTokens = input.decodeLongElement(descriptor, 1)
                2 -> totalTokens = input.decodeLongElement(descriptor, 2)
                // The previous value is passed in case the element occurs twice; a decoded null
                // stays null until the return.
                3 -> details = input.decodeNullableSerializableElement(descriptor, 3, PromptTokensDetailsSerializer3, details)
                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // A null details, whether absent or decoded as null, becomes PromptTokensDetails(), so the
        // result never holds null.
        return VeniceUsage(promptTokens, completionTokens, totalTokens, details ?: PromptTokensDetails())
    }

    /**
     * The order must match the descriptor's indices 0 to 3.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> =
        arrayOf(Long.serializer(), Long.serializer(), Long.serializer(), PromptTokensDetailsSerializer3)

    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, obj: VeniceUsage) = encodeUsage(encoder, obj)

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): VeniceUsage = decodeUsage(decoder)

    init {
        // The 4 is the element count; the true flag on each element marks it optional, which lets
        // decoding accept missing elements.
        val serialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceUsage", this, 4)
        serialDescriptor.addElement("prompt_tokens", true)
        serialDescriptor.addElement("completion_tokens", true)
        serialDescriptor.addElement("total_tokens", true)
        serialDescriptor.addElement("prompt_tokens_details", true)
        descriptor = serialDescriptor
    }
}
