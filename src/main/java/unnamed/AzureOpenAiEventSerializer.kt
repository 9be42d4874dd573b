/*
 * Converts AzureOpenAiEvent, the top-level streamed event, to and from kotlinx.serialization
 * formats as a structure of five optional elements. Writing delegates field output to
 * AzureOpenAiEvent's write routine inside one structure. Reading fills five locals plus a bit mask
 * and passes them to the AzureOpenAiEvent constructor. The choices element uses a serializer taken
 * from AzureOpenAiEvent.lazyChildSerializers, usage uses UsageSerializer, and the rest use the
 * built-in String and Long serializers.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent
import kotlinx.serialization.DeserializationStrategy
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

public object AzureOpenAiEventSerializer : GeneratedSerializer<AzureOpenAiEvent> {
    override val descriptor: SerialDescriptor
    
    init {
        // The order of the addElement calls fixes the indices 0 to 4. The when branches, the
        // sequential branch and the bit values 1, 2, 4, 8 and 16 must all follow that order.
        val serialDesc = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent", this, 5)
        serialDesc.addElement("id", true)
        serialDesc.addElement("objectType", true)
        serialDesc.addElement("created", true)
        serialDesc.addElement("choices", true)
        serialDesc.addElement("usage", true)
        descriptor = serialDesc
    }
    
    override fun childSerializers(): Array<KSerializer<out Any?>> {
        val lazyChildSerializers = AzureOpenAiEvent.lazyChildSerializers
        // Entry 3 of the shared lazyChildSerializers table is read here and again in deserialize,
        // so that table's slot 3 must keep holding the serializer for the choices list.
        return arrayOf(String.serializer().nullable, String.serializer().nullable, Long.serializer().nullable, (lazyChildSerializers[3].value as KSerializer<Any>).nullable, UsageSerializer.nullable)
    }
    
    override fun serialize(encoder: Encoder, value: AzureOpenAiEvent) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        AzureOpenAiEvent.`write`(value, output, serialDesc)
        output.endStructure(serialDesc)
    }
    
    override fun deserialize(decoder: Decoder): AzureOpenAiEvent {
        // bit n is set when element n was read
        var bitMask0 = 0
        val serialDesc = descriptor
        val composite = decoder.beginStructure(serialDesc)
        // Fetched once before decoding so both branches reuse the same table when they reach the
        // choices element.
        val lazyChildSerializers = AzureOpenAiEvent.lazyChildSerializers
        var id: String? = null
        var objectType: String? = null
        var created: Long? = null
        var choices: List<AzureOpenAiEvent.Choice>? = null
        var usage: AzureOpenAiEvent.Usage? = null
        // Example of the indexed path: for {"id":"a","created":5} the loop sets bits 1 and 4,
        // giving mask 5, and objectType, choices and usage stay null. A missing element never sets
        // its bit.
        if (!composite.decodeSequentially()) {
            var inputLoop = true
            do {
                val input = composite.decodeElementIndex(serialDesc)
                when (input) {
                    CompositeDecoder.DECODE_DONE -> {
                        inputLoop = false
                    }
                    0 -> {
                        id = composite.decodeNullableSerializableElement(serialDesc, 0, String.serializer(), id)
                        bitMask0 = (bitMask0 or 1)
                    }
                    1 -> {
                        objectType = composite.decodeNullableSerializableElement(serialDesc, 1, String.serializer(), objectType)
                        bitMask0 = (bitMask0 or 2)
                    }
                    2 -> {
                        created = composite.decodeNullableSerializableElement(serialDesc, 2, Long.serializer(), created)
                        bitMask0 = (bitMask0 or 4)
                    }
                    3 -> {
                        choices = composite.decodeNullableSerializableElement(serialDesc, 3, lazyChildSerializers[3].value as DeserializationStrategy<List<AzureOpenAiEvent.Choice>?>, choices)
                        bitMask0 = (bitMask0 or 8)
                    }
                    4 -> {
                        usage = composite.decodeNullableSerializableElement(serialDesc, 4, UsageSerializer, usage)
                        bitMask0 = (bitMask0 or 16)
                    }
                    else -> throw UnknownFieldException(input)
                }
            } while (inputLoop)
        } else {
            // Sequential formats supply all five elements in index order, so this path always ends
            // with mask 31.
            id = composite.decodeNullableSerializableElement(serialDesc, 0, String.serializer(), id)
            bitMask0 = (bitMask0 or 1)
            objectType = composite.decodeNullableSerializableElement(serialDesc, 1, String.serializer(), objectType)
            bitMask0 = (bitMask0 or 2)
            created = composite.decodeNullableSerializableElement(serialDesc, 2, Long.serializer(), created)
            bitMask0 = (bitMask0 or 4)
            choices = composite.decodeNullableSerializableElement(serialDesc, 3, lazyChildSerializers[3].value as DeserializationStrategy<List<AzureOpenAiEvent.Choice>?>, choices)
            bitMask0 = (bitMask0 or 8)
            usage = composite.decodeNullableSerializableElement(serialDesc, 4, UsageSerializer, usage)
            bitMask0 = (bitMask0 or 16)
        }
        // endStructure comes after the last element is read so the decoder can finish the
        // structure before the event is built.
        composite.endStructure(serialDesc)
        return AzureOpenAiEvent(bitMask0, id, objectType, created, choices, usage, null)
    }
}
