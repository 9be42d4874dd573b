/*
 * Converts AzureOpenAiEvent.Delta to and from any kotlinx.serialization format as a structure
 * holding one optional string element, content. Writing brackets Delta's own write routine between
 * beginStructure and endStructure. Reading fills content and a mask of arrived elements and hands
 * both to the Delta constructor; AzureOpenAiEventChoiceSerializer calls this when it decodes each
 * choice's delta.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object AzureOpenAiEventDeltaSerializer : GeneratedSerializer<AzureOpenAiEvent.Delta> {
    override val descriptor: SerialDescriptor
    
    init {
        val serialDesc = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent.Delta", this, 1)
        // Optional: input like {} yields Delta(0, null, null), while {"content":"Hi"} yields mask
        // 1 and content "Hi".
        serialDesc.addElement("content", true)
        descriptor = serialDesc
    }
    
    override fun childSerializers(): Array<KSerializer<out Any?>> {
        return arrayOf(String.serializer().nullable)
    }
    
    override fun serialize(encoder: Encoder, value: AzureOpenAiEvent.Delta) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        AzureOpenAiEvent.Delta.`write`(value, output, serialDesc)
        output.endStructure(serialDesc)
    }
    
    override fun deserialize(decoder: Decoder): AzureOpenAiEvent.Delta {
        // bit n is set when element n was read
        var bitMask0 = 0
        val serialDesc = descriptor
        val composite = decoder.beginStructure(serialDesc)
        var content: String? = null
        // Sequential formats deliver the single element once, without indices. Other formats
        // report each element's index until DECODE_DONE, and an index outside 0 stops decoding
        // with UnknownFieldException.
        if (!composite.decodeSequentially()) {
            var inputLoop = true
            do {
                val input = composite.decodeElementIndex(serialDesc)
                when (input) {
                    CompositeDecoder.DECODE_DONE -> {
                        inputLoop = false
                    }
                    0 -> {
                        // The current value is passed as the previous one, so a format that meets
                        // content twice can build on or replace what it read first.
                        content = composite.decodeNullableSerializableElement(serialDesc, 0, String.serializer(), content)
                        bitMask0 = (bitMask0 or 1)
                    }
                    else -> throw UnknownFieldException(input)
                }
            } while (inputLoop)
        } else {
            content = composite.decodeNullableSerializableElement(serialDesc, 0, String.serializer(), content)
            bitMask0 = (bitMask0 or 1)
        }
        composite.endStructure(serialDesc)
        return AzureOpenAiEvent.Delta(bitMask0, content, null)
    }
}
