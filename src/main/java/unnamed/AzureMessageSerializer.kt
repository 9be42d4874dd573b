/*
 * Converts an AzureMessage, a pair of role and content strings, to and from any
 * kotlinx.serialization format. serialize opens a structure, lets AzureMessage.write emit the
 * properties, and closes it. deserialize walks the elements, records which ones arrived in a bit
 * mask, and passes the mask with the values to the message constructor. The descriptor built in
 * init fixes the element names and indices that both directions rely on.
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
object AzureMessageSerializer : GeneratedSerializer<AzureOpenAiRequest.AzureMessage> {

    /**
     * Assigned once in init; index 0 is role and index 1 is content, matching the branches in
     * read.
     */
    override val descriptor: SerialDescriptor

    init {
        val pluginGeneratedSerialDescriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiRequest.AzureMessage",
            this, 2
        )
        // Both elements are marked not optional, so the descriptor reports each as required.
        pluginGeneratedSerialDescriptor.addElement("role", false)
        pluginGeneratedSerialDescriptor.addElement("content", false)

        descriptor = pluginGeneratedSerialDescriptor
    }

    // Writes (serializes) the object
    fun write(encoder: Encoder, message: AzureOpenAiRequest.AzureMessage) {
        // Start the structure for this class
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Encode the properties
        AzureOpenAiRequest.AzureMessage.write(
            message, compositeEncoder, descriptor
        )
        // End the structure
        compositeEncoder.endStructure(descriptor)
    }

    // Reads (deserializes) the object
    fun read(decoder: Decoder): AzureOpenAiRequest.AzureMessage {
        // Bit mask of the elements that were read
        var seen = 0
        // Both start null; an element missing from the input stays null and its bit stays clear.
        var role: String? = null
        var content: String? = null
        // Start the structure for this class
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Decode the properties
        if (compositeDecoder.decodeSequentially()) {
            // Sequential mode means the format promises every element in descriptor order, so no
            // index lookup is needed and both bits get set.
            role = compositeDecoder.decodeStringElement(descriptor, 0)
            seen = seen or 1
            content = compositeDecoder.decodeStringElement(descriptor, 1)
            seen = seen or 2
        } else {
            // Otherwise elements may come in any order or be absent, and the loop runs until the
            // decoder signals DECODE_DONE.
            var done = false
            while (!done) {
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        role = compositeDecoder.decodeStringElement(descriptor, index)
                        seen = seen or 1
                    }
                    1 -> {
                        content = compositeDecoder.decodeStringElement(descriptor, index)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // End the structure
        compositeDecoder.endStructure(descriptor)

        // Mask example: input holding only content gives seen = 2 and role = null; with both
        // present, seen = 1 or 2 = 3.
        return AzureOpenAiRequest.AzureMessage(
            seen,
            role,
            content,
            null
        )
    }

    /**
     * Entry i is the serializer for element i, here two string serializers in role, content order.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            String.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): AzureOpenAiRequest.AzureMessage {
        return read(decoder)
    }

    override fun serialize(encoder: Encoder, value: AzureOpenAiRequest.AzureMessage) {
        write(encoder, value)
    }
}
