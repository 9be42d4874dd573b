/*
 * Encodes and decodes a token-usage structure with three optional elements: prompt and completion
 * counts as longs and a nested details object handled by PromptTokensDetailsSerializer3. Writing
 * hands field output to the type's write function inside one structure. Reading decodes elements
 * either in declared order or by index until DECODE_DONE, setting mask bits 0x1, 0x2 and 0x4 as
 * each element arrives. The mask and the values then go to the constructor together.
 */
package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokUsage
import com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokUsage.PromptTokensDetails
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object GrokUsageSerializer : GeneratedSerializer<GrokUsage> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokUsage", this, 3
    ).apply {
        addElement("prompt_tokens", true)
        addElement("completion_tokens", true)
        addElement("prompt_tokens_details", true)
    }

    fun write(encoder: Encoder, `value`: GrokUsage) {
        val compositeEncoder_ = encoder.beginStructure(descriptor)
        GrokUsage.write(
            value = value,
            output = compositeEncoder_,
            serialDesc = descriptor
        )
        compositeEncoder_.endStructure(descriptor)
    }

    fun read(decoder: Decoder): GrokUsage {
        val serialDesc = descriptor
        // bit i is set once element i has been read
        var bitMask0 = 0
        // Zero and null are placeholders for absent elements; for example, input with only
        // completion_tokens gives mask 0x2 and leaves prompt_tokens at 0 with its bit clear.
        var completion_tokens = 0L
        var prompt_tokens_details: PromptTokensDetails? = null
        var prompt_tokens = 0L
        val inputClass_ = decoder.beginStructure(serialDesc)
        // The sequential path reads all three elements in declared order and always ends with mask
        // 0x7.
        if (inputClass_.decodeSequentially()) {
            prompt_tokens = inputClass_.decodeLongElement(serialDesc, 0)
            bitMask0 = bitMask0 or 0x1
            completion_tokens = inputClass_.decodeLongElement(serialDesc, 1)
            bitMask0 = bitMask0 or 0x2
            prompt_tokens_details = inputClass_.decodeSerializableElement(serialDesc, 2, PromptTokensDetailsSerializer3, prompt_tokens_details)
            bitMask0 = bitMask0 or 0x4
        } else {
            var readAll_ = true
            while(readAll_) {
                val index_ = inputClass_.decodeElementIndex(serialDesc)
                when(index_) {
                    CompositeDecoder.DECODE_DONE -> readAll_ = false
                    0 -> {
                        prompt_tokens = inputClass_.decodeLongElement(serialDesc, 0)
                        bitMask0 = bitMask0 or 0x1
                    }
                    1 -> {
                        completion_tokens = inputClass_.decodeLongElement(serialDesc, 1)
                        bitMask0 = bitMask0 or 0x2
                    }
                    2 -> {
                        // The current details value is passed as the previous value for this
                        // element; it is null unless the key repeats.
                        prompt_tokens_details = inputClass_.decodeSerializableElement(serialDesc, 2, PromptTokensDetailsSerializer3, prompt_tokens_details)
                        bitMask0 = bitMask0 or 0x4
                    }
                    else -> throw UnknownFieldException(index_)
                }
            }
        }
        inputClass_.endStructure(serialDesc)
        return GrokUsage(bitMask0, prompt_tokens, completion_tokens, prompt_tokens_details, null)
    }

    override fun serialize(encoder: Encoder, `value`: GrokUsage) = write(encoder, value)

    override fun deserialize(decoder: Decoder): GrokUsage = read(decoder)

    /**
     * Order must match element indices 0 to 2 in the descriptor: two Long serializers, then the
     * details serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Long.serializer(),
            Long.serializer(),
            PromptTokensDetailsSerializer3)
    }
}
