/*
 * Converts AzureOpenAiEvent.Choice to and from any kotlinx.serialization format as a structure
 * with one optional element, delta, whose value is handled by AzureOpenAiEventDeltaSerializer.
 * Writing opens a structure, lets Choice's own write routine emit the fields, then closes it.
 * Reading collects delta and a mask of which elements arrived, then passes both to the Choice
 * constructor.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object AzureOpenAiEventChoiceSerializer : GeneratedSerializer<AzureOpenAiEvent.Choice> {
    override val descriptor: SerialDescriptor
    
    init {
        val serialDesc = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent.Choice", this, 1)
        // Marked optional, so input without delta is accepted: for {} the loop meets DECODE_DONE
        // at once, the mask stays 0 and delta stays null.
        serialDesc.addElement("delta", true)
        descriptor = serialDesc
    }
    
    override fun childSerializers(): Array<KSerializer<out Any?>> {
        // Wrapped as nullable so a descriptor built from these children allows delta to be null.
        return arrayOf(AzureOpenAiEventDeltaSerializer.nullable)
    }
    
    override fun serialize(encoder: Encoder, value: AzureOpenAiEvent.Choice) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        AzureOpenAiEvent.Choice.`write`(value, output, serialDesc)
        output.endStructure(serialDesc)
    }
    
    override fun deserialize(decoder: Decoder): AzureOpenAiEvent.Choice {
        // bit n is set when element n was read
        var bitMask0 = 0
        val serialDesc = descriptor
        val composite = decoder.beginStructure(serialDesc)
        var delta: AzureOpenAiEvent.Delta? = null
        // When the format promises every element in declared order, delta is read once directly.
        // Otherwise indices are pulled until DECODE_DONE, and any index other than 0 raises
        // UnknownFieldException.
        if (!composite.decodeSequentially()) {
            var inputLoop = true
            do {
                val input = composite.decodeElementIndex(serialDesc)
                when (input) {
                    CompositeDecoder.DECODE_DONE -> {
                        inputLoop = false
                    }
                    0 -> {
                        delta = composite.decodeNullableSerializableElement(serialDesc, 0, AzureOpenAiEventDeltaSerializer, delta)
                        bitMask0 = (bitMask0 or 1)
                    }
                    else -> throw UnknownFieldException(input)
                }
            } while (inputLoop)
        } else {
            delta = composite.decodeNullableSerializableElement(serialDesc, 0, AzureOpenAiEventDeltaSerializer, delta)
            bitMask0 = (bitMask0 or 1)
        }
        composite.endStructure(serialDesc)
        return AzureOpenAiEvent.Choice(bitMask0, delta, null)
    }
}
