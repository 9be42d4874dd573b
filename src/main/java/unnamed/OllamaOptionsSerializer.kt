/*
 * Converts OllamaOptions to and from a structured form with a single optional temperature element,
 * which may be a number or null. deserialize records in a one-bit mask whether temperature was
 * read and builds OllamaOptions from the mask and value. serialize hands the work to the class's
 * write$Self$common_ai within encodeStructure.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaChatRequest.OllamaOptions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object OllamaOptionsSerializer : GeneratedSerializer<OllamaOptions> {
    public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.ollama.http.OllamaChatRequest.OllamaOptions", this, 1).apply {
        // Index 0 is the only valid index, so any other index from the decoder raises
        // UnknownFieldException.
        addElement("temperature", true)
    }
    public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        DoubleSerializer.nullable
    )
    public override fun deserialize(decoder: Decoder): OllamaOptions {
        val descriptor: SerialDescriptor = this.descriptor
        // Mask 1 means temperature was read, even as an explicit null; mask 0 means the key was
        // absent, and the value stays null as well.
        var mask0: Int = 0
        var local0: Double? = null
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        if (input.decodeSequentially()) {
            // The nullable call decodes either null or a Double through DoubleSerializer, matching
            // the nullable child serializer above.
            local0 = input.decodeNullableSerializableElement(descriptor, index = 0, deserializer = DoubleSerializer, previousValue = local0)
            mask0 = mask0 or 0x00000001
        } else {
            var done0: Boolean = false
            while (!done0) {
                val index: Int = input.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> done0 = true
                    0 -> { local0 = input.decodeNullableSerializableElement(descriptor, 0, DoubleSerializer, local0); mask0 = mask0 or 0x00000001 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)

        // An empty structure ends the loop at DECODE_DONE straight away and yields OllamaOptions
        // with mask 0 and temperature null.
        return OllamaOptions(
            mask0,
            local0,
            null,
        )

    }
    public override fun serialize(encoder: Encoder, value: OllamaOptions): Unit {
        val descriptor: SerialDescriptor = this.descriptor
        encoder.encodeStructure(descriptor) {
            OllamaOptions.`write$Self$common_ai`(value, this, descriptor)
        }
    }
}
