/*
 * Converts AzureOpenAiEvent.Usage, three token counts plus optional prompt token details, to and
 * from any kotlinx.serialization format. serialize wraps Usage.write in one structure. deserialize
 * reads each element, records arrivals in a bit mask, and hands mask and values to the Usage
 * constructor. The nested details object is decoded through PromptTokensDetailsSerializer2 as a
 * nullable element, so prompt_tokens_details may be missing or null in the input.
 */
package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent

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

@OptIn(InternalSerializationApi::class)
object UsageSerializer : GeneratedSerializer<AzureOpenAiEvent.Usage> {

    /**
     * Indices 0 to 3 are prompt_tokens, completion_tokens, total_tokens and prompt_tokens_details,
     * matching the branches in read.
     */
    override val descriptor: SerialDescriptor

    init {
        val pluginGeneratedSerialDescriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent.Usage",
            this, 4
        )
        pluginGeneratedSerialDescriptor.addElement("prompt_tokens", false)
        pluginGeneratedSerialDescriptor.addElement("completion_tokens", false)
        pluginGeneratedSerialDescriptor.addElement("total_tokens", false)
        // Only this element is marked optional; the three counts are listed as required.
        pluginGeneratedSerialDescriptor.addElement("prompt_tokens_details", true)

        descriptor = pluginGeneratedSerialDescriptor
    }

    // Writes (serializes) the object
    fun write(encoder: Encoder, usage: AzureOpenAiEvent.Usage) {
        // Start the structure for this class
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Encode the properties
        AzureOpenAiEvent.Usage.write(
            usage, compositeEncoder, descriptor
        )
        // End the structure
        compositeEncoder.endStructure(descriptor)
    }

    // Reads (deserializes) the object
    fun read(decoder: Decoder): AzureOpenAiEvent.Usage {
        // Bit mask of the elements that were read
        var seen = 0
        // Counts start at 0 and the details at null; an absent element keeps its start value and
        // its bit stays clear.
        var promptTokens: Long = 0
        var completionTokens: Long = 0
        var totalTokens: Long = 0
        var promptTokensDetails: AzureOpenAiEvent.Usage.PromptTokensDetails? = null
        // Start the structure for this class
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Decode the properties
        if (compositeDecoder.decodeSequentially()) {
            // Sequential mode reads the counts in descriptor order and sets bits 1, 2 and 4
            // unconditionally.
            promptTokens = compositeDecoder.decodeLongElement(descriptor, 0)
            seen = seen or 1
            completionTokens = compositeDecoder.decodeLongElement(descriptor, 1)
            seen = seen or 2
            totalTokens = compositeDecoder.decodeLongElement(descriptor, 2)
            seen = seen or 4
            // The nullable variant lets the input carry null for this element.
            promptTokensDetails = compositeDecoder.decodeNullableSerializableElement(
                descriptor, 3, PromptTokensDetailsSerializer2, promptTokensDetails)
            // An explicit null leaves bit 8 unset, so Usage takes its default details.
            if (promptTokensDetails != null) seen = seen or 8
        } else {
            var done = false
            while (!done) {
                // Indexed mode loops until DECODE_DONE; a repeated element is decoded again and
                // overwrites the earlier value, and indices above 3 raise UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        promptTokens = compositeDecoder.decodeLongElement(descriptor, index)
                        seen = seen or 1
                    }
                    1 -> {
                        completionTokens = compositeDecoder.decodeLongElement(descriptor, index)
                        seen = seen or 2
                    }
                    2 -> {
                        totalTokens = compositeDecoder.decodeLongElement(descriptor, index)
                        seen = seen or 4
                    }
                    3 -> {
                        promptTokensDetails = compositeDecoder.decodeNullableSerializableElement(
                            descriptor, index, PromptTokensDetailsSerializer2, promptTokensDetails
                        )
                        if (promptTokensDetails != null) seen = seen or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // End the structure
        compositeDecoder.endStructure(descriptor)

        // Example: {"prompt_tokens":10,"completion_tokens":4,"total_tokens":14} gives seen = 1 or
        // 2 or 4 = 7 and null details; adding "prompt_tokens_details":{"cached_tokens":2} makes
        // seen 15.
        return AzureOpenAiEvent.Usage(
            seen,
            promptTokens,
            completionTokens,
            totalTokens,
            promptTokensDetails,
            null
        )
    }

    /**
     * Entries follow element order: three long serializers, then PromptTokensDetailsSerializer2
     * for the details.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Long.serializer(),
            Long.serializer(),
            Long.serializer(),
            PromptTokensDetailsSerializer2
        )
    }

    override fun deserialize(decoder: Decoder): AzureOpenAiEvent.Usage {
        return read(decoder)
    }

    /**
     * Delegates to write, which relies on Usage.write to emit the four elements inside one
     * structure.
     */
    override fun serialize(encoder: Encoder, value: AzureOpenAiEvent.Usage) {
        write(encoder, value)
    }
}
