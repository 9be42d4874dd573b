/*
 * Converts an AzureOpenAiRequest, holding a stream flag, stream options and a message list, to and
 * from any kotlinx.serialization format. serialize hands the properties to
 * AzureOpenAiRequest.writeSelf inside one structure. deserialize collects the three elements with
 * a bit mask and builds the request from them. Stream options go through StreamOptionsSerializer.
 * The message list serializer is taken lazily from AzureOpenAiRequest.childSerializers at index 2,
 * both in read and in childSerializers.
 */
package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiRequest

import kotlinx.serialization.DeserializationStrategy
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
object RequestSerializer : GeneratedSerializer<AzureOpenAiRequest> {

    /**
     * Built in init with stream, stream_options and messages at indices 0, 1 and 2, all marked not
     * optional.
     */
    override val descriptor: SerialDescriptor

    init {
        val pluginGeneratedSerialDescriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiRequest",
            this, 3
        )
        pluginGeneratedSerialDescriptor.addElement("stream", false)
        pluginGeneratedSerialDescriptor.addElement("stream_options", false)
        pluginGeneratedSerialDescriptor.addElement("messages", false)

        descriptor = pluginGeneratedSerialDescriptor
    }

    // Writes (serializes) the object
    fun write(encoder: Encoder, request: AzureOpenAiRequest) {
        // Start the structure for this class
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Encode the properties
        AzureOpenAiRequest.writeSelf(request, compositeEncoder, descriptor)
        // End the structure
        compositeEncoder.endStructure(descriptor)
    }

    // Reads (deserializes) the object
    fun read(decoder: Decoder): AzureOpenAiRequest {
        // Bit mask of the elements that were read
        var seen = 0
        // Unread elements keep these starting values: false for stream, null for the other two.
        var stream: Boolean = false
        var streamOptions: AzureOpenAiRequest.AzureOpenAiStreamOptions? = null
        var messages: List<AzureOpenAiRequest.AzureMessage>? = null
        // Start the structure for this class
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Decode the properties
        val childrenSerializers = AzureOpenAiRequest.childSerializers
        // Sequential decoding reads all three elements in descriptor order, so seen ends as 1 or 2
        // or 4 = 7.
        if (compositeDecoder.decodeSequentially()) {
            stream = compositeDecoder.decodeBooleanElement(descriptor, 0)
            seen = seen or 1
            // The current value is passed as the previous-value argument of
            // decodeSerializableElement, and it is still null at this point.
            streamOptions = compositeDecoder.decodeSerializableElement(
                descriptor, 1, StreamOptionsSerializer, streamOptions)
            seen = seen or 2
            messages = compositeDecoder.decodeSerializableElement(
                descriptor, 2, childrenSerializers[2].value as DeserializationStrategy<List<AzureOpenAiRequest.AzureMessage>>, messages)
            seen = seen or 4
        } else {
            var done = false
            while (!done) {
                // In indexed mode an element repeated in the input is decoded again and overwrites
                // the earlier value, which is handed in as the previous value for indices 1 and 2;
                // indices outside 0 to 2 raise UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        stream = compositeDecoder.decodeBooleanElement(descriptor, index)
                        seen = seen or 1
                    }
                    1 -> {
                        streamOptions = compositeDecoder.decodeSerializableElement(
                            descriptor, index, StreamOptionsSerializer, streamOptions
                        )
                        seen = seen or 2
                    }
                    2 -> {
                        messages = compositeDecoder.decodeSerializableElement(
                            descriptor, index, childrenSerializers[index].value as DeserializationStrategy<List<AzureOpenAiRequest.AzureMessage>>, messages
                        )
                        seen = seen or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // End the structure
        compositeDecoder.endStructure(descriptor)

        // Example: input with only stream and messages gives seen = 1 or 4 = 5 and streamOptions
        // null, and the mask goes with the values to the constructor.
        return AzureOpenAiRequest(
            seen,
            stream,
            streamOptions,
            messages,
            null
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Filled in element order and then cast to a non-null array; all three slots are set
        // before the cast.
        val resultArray = arrayOfNulls<KSerializer<*>>(3)
        val childrenSerializers = AzureOpenAiRequest.childSerializers
        resultArray[0] = Boolean.serializer()
        resultArray[1] = StreamOptionsSerializer
        // This is the same lazy entry that read uses for messages, so the descriptor and decoding
        // agree on the list serializer.
        resultArray[2] = childrenSerializers[2].value
        return resultArray as Array<KSerializer<*>>
    }

    override fun deserialize(decoder: Decoder): AzureOpenAiRequest {
        return read(decoder)
    }

    override fun serialize(encoder: Encoder, value: AzureOpenAiRequest) {
        write(encoder, value)
    }
}
