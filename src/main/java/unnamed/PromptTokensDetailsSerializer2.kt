/*
 * Converts a PromptTokensDetails object, holding one cached_tokens count, to and from any
 * kotlinx.serialization format. serialize wraps PromptTokensDetails.write between beginStructure
 * and endStructure. deserialize reads the single long element, notes in a bit mask whether it
 * arrived, and passes the mask with the value to the constructor. UsageSerializer uses this object
 * for its nullable prompt_tokens_details element.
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
object PromptTokensDetailsSerializer2 : GeneratedSerializer<AzureOpenAiEvent.Usage.PromptTokensDetails> {

    override val descriptor: SerialDescriptor

    init {
        val pluginGeneratedSerialDescriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent.Usage.PromptTokensDetails",
            this, 1
        )
        // Marked optional, so the descriptor does not list cached_tokens as required.
        pluginGeneratedSerialDescriptor.addElement("cached_tokens", true)

        descriptor = pluginGeneratedSerialDescriptor
    }

    // Writes (serializes) the object
    fun write(encoder: Encoder, details: AzureOpenAiEvent.Usage.PromptTokensDetails) {
        // Start the structure for this class
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Encode the properties
        AzureOpenAiEvent.Usage.PromptTokensDetails.write(
            details, compositeEncoder, descriptor
        )
        // End the structure
        compositeEncoder.endStructure(descriptor)
    }

    // Reads (deserializes) the object
    fun read(decoder: Decoder): AzureOpenAiEvent.Usage.PromptTokensDetails {
        // Bit mask of the elements that were read
        var seen = 0
        // Starts at 0; if the element is absent, this 0 is passed along with a mask of 0.
        var cachedTokens: Long = 0
        // Start the structure for this class
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Decode the properties
        if (compositeDecoder.decodeSequentially()) {
            // In sequential mode the format supplies the element directly at index 0, so the bit
            // is set unconditionally.
            cachedTokens = compositeDecoder.decodeLongElement(descriptor, 0)
            seen = seen or 1
        } else {
            var done = false
            while (!done) {
                // An empty object yields DECODE_DONE at once, leaving cachedTokens 0 and seen 0;
                // any index other than 0 raises UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        cachedTokens = compositeDecoder.decodeLongElement(descriptor, index)
                        seen = seen or 1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // End the structure
        compositeDecoder.endStructure(descriptor)

        // Example: {"cached_tokens": 5} gives seen = 1 and cachedTokens = 5, while {} gives seen =
        // 0 and cachedTokens = 0.
        return AzureOpenAiEvent.Usage.PromptTokensDetails(
            seen,
            cachedTokens,
            null
        )
    }

    /**
     * One entry, a long serializer, matching element 0.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Long.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): AzureOpenAiEvent.Usage.PromptTokensDetails {
        return read(decoder)
    }

    override fun serialize(encoder: Encoder, value: AzureOpenAiEvent.Usage.PromptTokensDetails) {
        write(encoder, value)
    }
}
