/*
 * Converts OllamaChatRequest to and from a structured form with model, messages and stream
 * elements plus optional think and options. deserialize gathers each element into a local, marks
 * it in a presence mask, and builds the request from the mask and locals. The messages list uses
 * the lazily created serializer that OllamaChatRequest exposes at slot 1, while options uses
 * OllamaOptionsSerializer. serialize wraps the class's write$Self$common_ai call in
 * encodeStructure.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaChatMessage
import com.alravia.common_ai.provider.impl.ollama.http.OllamaChatRequest
import com.alravia.common_ai.provider.impl.ollama.http.OllamaChatRequest.OllamaOptions

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

public object OllamaChatRequestSerializer : GeneratedSerializer<OllamaChatRequest> {
    /**
     * These five elements, in this order, give indices 0 to 4. The true flag on think and options
     * marks them optional in the descriptor, while model, messages and stream are flagged
     * required.
     */
    public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.ollama.http.OllamaChatRequest", this, 5).apply {
        addElement("model", false)
        addElement("messages", false)
        addElement("stream", false)
        addElement("think", true)
        addElement("options", true)
    }
    public override fun childSerializers(): Array<KSerializer<*>> {
        // Only slot 1 of the lazy array is read, so the list serializer is created when its value
        // is first accessed. The other elements use built-in or sibling serializers, each wrapped
        // as nullable where the field is nullable.
        val typeParamsSer: Array<Lazy<KSerializer<*>>> = OllamaChatRequest.`access$childSerializers`()
        return arrayOf(
            StringSerializer, typeParamsSer[1].value, BooleanSerializer, BooleanSerializer.nullable, OllamaOptionsSerializer.nullable
        )
    }
    public override fun deserialize(decoder: Decoder): OllamaChatRequest {
        val descriptor: SerialDescriptor = this.descriptor
        // Bits 0x1, 0x2, 0x4, 0x8 and 0x10 track model, messages, stream, think and options. A
        // body with only model, messages and stream gives 0x7, and all five give 0x1F.
        var mask0: Int = 0
        var local0: String? = null
        var local1: List<OllamaChatMessage>? = null
        // stream starts as false, so when the key is absent it stays false with bit 0x4 clear.
        var local2: Boolean = false
        var local3: Boolean? = null
        var local4: OllamaOptions? = null
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        val typeParamsSer: Array<Lazy<KSerializer<*>>> = OllamaChatRequest.`access$childSerializers`()
        if (input.decodeSequentially()) {
            local0 = input.decodeStringElement(descriptor, index = 0)
            mask0 = mask0 or 0x00000001
            local1 = input.decodeSerializableElement(descriptor, index = 1, deserializer = typeParamsSer[1].value as DeserializationStrategy<List<OllamaChatMessage>>, previousValue = local1)
            mask0 = mask0 or 0x00000002
            local2 = input.decodeBooleanElement(descriptor, index = 2)
            mask0 = mask0 or 0x00000004
            local3 = input.decodeNullableSerializableElement(descriptor, index = 3, deserializer = BooleanSerializer, previousValue = local3)
            mask0 = mask0 or 0x00000008
            local4 = input.decodeNullableSerializableElement(descriptor, index = 4, deserializer = OllamaOptionsSerializer, previousValue = local4)
            mask0 = mask0 or 0x00000010
        } else {
            var done0: Boolean = false
            while (!done0) {
                val index: Int = input.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> done0 = true
                    0 -> { local0 = input.decodeStringElement(descriptor, 0); mask0 = mask0 or 0x00000001 }
                    1 -> { local1 = input.decodeSerializableElement(descriptor, 1, typeParamsSer[1].value as DeserializationStrategy<List<OllamaChatMessage>>, local1); mask0 = mask0 or 0x00000002 }
                    2 -> { local2 = input.decodeBooleanElement(descriptor, 2); mask0 = mask0 or 0x00000004 }
                    // An explicit null for think or options is stored as null but still sets its
                    // bit, unlike an absent key, which leaves the bit clear.
                    3 -> { local3 = input.decodeNullableSerializableElement(descriptor, 3, BooleanSerializer, local3); mask0 = mask0 or 0x00000008 }
                    4 -> { local4 = input.decodeNullableSerializableElement(descriptor, 4, OllamaOptionsSerializer, local4); mask0 = mask0 or 0x00000010 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // This is called after either reading path finishes, closing the structure before the
        // request is built.
        input.endStructure(descriptor)

        return OllamaChatRequest(
            mask0,
            local0,
            local1,
            local2,
            local3,
            local4,
            null,
        )

    }
    public override fun serialize(encoder: Encoder, value: OllamaChatRequest): Unit {
        val descriptor: SerialDescriptor = this.descriptor
        encoder.encodeStructure(descriptor) {
            OllamaChatRequest.`write$Self$common_ai`(value, this, descriptor)
        }
    }
}
