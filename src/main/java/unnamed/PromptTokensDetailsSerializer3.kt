/*
 * Encodes and decodes a token-details structure with one optional long element, cached_tokens.
 * Writing wraps the type's own write$Self call in beginStructure and endStructure. Reading either
 * takes the single element directly when the decoder reads sequentially, or loops over element
 * indices until DECODE_DONE. Both paths record what was read in a bitmask that goes to the
 * constructor together with the value.
 */
package unnamed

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
public object PromptTokensDetailsSerializer3 : GeneratedSerializer<PromptTokensDetails> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.alravia.common_ai.provider.impl.grok.http.GrokEvent.GrokUsage.PromptTokensDetails", this, 1
    ).apply {
        addElement("cached_tokens", true)
    }

    fun write(encoder: Encoder, `value`: PromptTokensDetails) {
        val compositeEncoder_ = encoder.beginStructure(descriptor)
        PromptTokensDetails.`write$Self`(
            self = value,
            output = compositeEncoder_,
            serialDesc = descriptor
        )
        compositeEncoder_.endStructure(descriptor)
    }

    fun read(decoder: Decoder): PromptTokensDetails {
        val serialDesc = descriptor
        // bit i is set once element i has been read
        var bitMask0 = 0
        // 0L is only a placeholder: if the element never appears the mask stays 0, so the
        // constructor can tell absence from a read 0.
        var cached_tokens = 0L
        val inputClass_ = decoder.beginStructure(serialDesc)
        if (inputClass_.decodeSequentially()) {
            cached_tokens = inputClass_.decodeLongElement(serialDesc, 0)
            bitMask0 = bitMask0 or 0x1
        } else {
            var readAll_ = true
            while(readAll_) {
                val index_ = inputClass_.decodeElementIndex(serialDesc)
                when(index_) {
                    CompositeDecoder.DECODE_DONE -> readAll_ = false
                    0 -> {
                        // Indices may arrive in any order or repeat; a repeated cached_tokens
                        // simply overwrites the earlier value.
                        cached_tokens = inputClass_.decodeLongElement(serialDesc, 0)
                        bitMask0 = bitMask0 or 0x1
                    }
                    else -> throw UnknownFieldException(index_)
                }
            }
        }
        // Must follow all element reads so the decoder can finish the structure.
        inputClass_.endStructure(serialDesc)
        return PromptTokensDetails(bitMask0, cached_tokens, null)
    }

    override fun serialize(encoder: Encoder, `value`: PromptTokensDetails) = write(encoder, value)

    override fun deserialize(decoder: Decoder): PromptTokensDetails = read(decoder)

    /**
     * Holds one Long serializer, matching element 0 of the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Long.serializer())
    }
}
