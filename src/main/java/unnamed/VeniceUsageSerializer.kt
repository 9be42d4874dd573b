package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent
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
 * Serializer for VeniceEvent.VeniceUsage: the token counts are required, prompt_tokens_details may be absent.
 */
object VeniceUsageSerializer : GeneratedSerializer<VeniceEvent.VeniceUsage> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceUsage", this, 3).apply {
        addElement("completion_tokens", false)
        addElement("total_tokens", false)
        addElement("prompt_tokens_details", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(), Long.serializer(), VenicePromptTokensDetailsSerializer)

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: VeniceEvent.VeniceUsage) {
        val serializers = childSerializers()
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, serializers[0] as KSerializer<Long>, value.completionTokens)
        output.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<Long>, value.totalTokens)
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.promptTokensDetails != VeniceEvent.VeniceUsage.PromptTokensDetails())
            output.encodeSerializableElement(descriptor, 2, serializers[2] as KSerializer<VeniceEvent.VeniceUsage.PromptTokensDetails>, value.promptTokensDetails)
        output.endStructure(descriptor)
    }

    /**
     * Elements come in any order; a repeated one overwrites the earlier value and an absent
     * optional one keeps its default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): VeniceEvent.VeniceUsage {
        val serializers = childSerializers()
        val values = arrayOfNulls<Any?>(3)
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            if (index !in 0 until 3) throw UnknownFieldException(index)
            values[index] = input.decodeSerializableElement(descriptor, index, serializers[index] as KSerializer<Any?>, values[index])
            seen = seen or (1 shl index)
        }
        input.endStructure(descriptor)
        if (seen and 3 != 3) throwMissingFieldException(seen, 3, descriptor)
        return VeniceEvent.VeniceUsage(
            values[0] as Long,
            values[1] as Long,
            if (seen and 4 == 0) VeniceEvent.VeniceUsage.PromptTokensDetails() else values[2] as VeniceEvent.VeniceUsage.PromptTokensDetails
        )
    }
}
