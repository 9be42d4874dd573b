/*
 * Converts AzureOpenAiStreamOptions, holding one include_usage flag, to and from any
 * kotlinx.serialization format. serialize wraps AzureOpenAiStreamOptions.write in one structure.
 * deserialize reads the flag, records in a bit mask whether it arrived, and hands both to the
 * constructor. RequestSerializer calls this object directly for its stream_options element.
 */
package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiRequest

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
object StreamOptionsSerializer : GeneratedSerializer<AzureOpenAiRequest.AzureOpenAiStreamOptions> {

    /**
     * Assigned in init before either direction runs; both read and write pass it to the encoder
     * and decoder.
     */
    override val descriptor: SerialDescriptor

    init {
        val pluginGeneratedSerialDescriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiRequest.AzureOpenAiStreamOptions",
            this, 1
        )
        // Marked not optional, so the descriptor lists include_usage as required, unlike
        // cached_tokens in PromptTokensDetailsSerializer2.
        pluginGeneratedSerialDescriptor.addElement("include_usage", false)

        descriptor = pluginGeneratedSerialDescriptor
    }

    // Writes (serializes) the object
    fun write(encoder: Encoder, options: AzureOpenAiRequest.AzureOpenAiStreamOptions) {
        // Start the structure for this class
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Encode the properties
        AzureOpenAiRequest.AzureOpenAiStreamOptions.write(
            options, compositeEncoder, descriptor
        )
        // End the structure
        compositeEncoder.endStructure(descriptor)
    }

    // Reads (deserializes) the object
    fun read(decoder: Decoder): AzureOpenAiRequest.AzureOpenAiStreamOptions {
        // Bit mask of the elements that were read
        var seen = 0
        // Defaults to false; if the flag is absent, false is passed with a mask of 0.
        var includeUsage: Boolean = false
        // Start the structure for this class
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Decode the properties
        if (compositeDecoder.decodeSequentially()) {
            // Sequential mode guarantees the element at index 0, so bit 1 is set without a check.
            includeUsage = compositeDecoder.decodeBooleanElement(descriptor, 0)
            seen = seen or 1
        } else {
            var done = false
            while (!done) {
                // The loop ends on DECODE_DONE; a repeated include_usage overwrites the earlier
                // value, and any other index raises UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        includeUsage = compositeDecoder.decodeBooleanElement(descriptor, index)
                        seen = seen or 1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // End the structure
        compositeDecoder.endStructure(descriptor)

        // Example: {"include_usage": true} gives seen = 1 and includeUsage = true, while {} gives
        // seen = 0 and false.
        return AzureOpenAiRequest.AzureOpenAiStreamOptions(
            seen,
            includeUsage,
            null
        )
    }

    /**
     * A single boolean serializer for element 0.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Boolean.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): AzureOpenAiRequest.AzureOpenAiStreamOptions {
        return read(decoder)
    }

    override fun serialize(encoder: Encoder, value: AzureOpenAiRequest.AzureOpenAiStreamOptions) {
        write(encoder, value)
    }
}
