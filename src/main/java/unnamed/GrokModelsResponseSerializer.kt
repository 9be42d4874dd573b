/*
 * Encodes and decodes a models-list response with one required element, data, which is a list of
 * nullable model entries. Both read and childSerializers take that list's serializer from the
 * response type's own serializers array at index 0, so the element format is defined in one place.
 * Reading accepts either sequential or index-driven decoding and rejects unknown indices with
 * UnknownFieldException. It then passes a presence mask plus the list to the constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokModelsResponse
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object GrokModelsResponseSerializer : GeneratedSerializer<GrokModelsResponse> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.alravia.common_ai.provider.impl.grok.http.GrokModelsResponse", this, 1
    ).apply {
        // Marked required, but read itself does not check presence: input without data leaves data
        // null and the mask at 0.
        addElement("data", false)
    }

    fun write(encoder: Encoder, `value`: GrokModelsResponse) {
        val compositeEncoder_ = encoder.beginStructure(descriptor)
        // Per-field output is delegated to the type's write function, framed by the beginStructure
        // and endStructure calls around it.
        GrokModelsResponse.write(
            value = value,
            output = compositeEncoder_,
            serialDesc = descriptor
        )
        compositeEncoder_.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    fun read(decoder: Decoder): GrokModelsResponse {
        val serialDesc = descriptor
        // bit i is set once element i has been read
        var bitMask0 = 0
        var data: List<GrokModelsResponse.GrokModel?>? = null
        val inputClass_ = decoder.beginStructure(serialDesc)
        // Entries expose their serializer through value, hence the unchecked cast to a list
        // strategy when decoding below.
        val generatedSerializer = GrokModelsResponse.serializers()
        if (inputClass_.decodeSequentially()) {
            data = inputClass_.decodeSerializableElement(serialDesc, 0, generatedSerializer[0].value as DeserializationStrategy<List<GrokModelsResponse.GrokModel?>>, data)
            bitMask0 = bitMask0 or 0x1
        } else {
            var readAll_ = true
            while(readAll_) {
                val index_ = inputClass_.decodeElementIndex(serialDesc)
                when(index_) {
                    CompositeDecoder.DECODE_DONE -> readAll_ = false
                    0 -> {
                        data = inputClass_.decodeSerializableElement(serialDesc, 0, generatedSerializer[0].value as DeserializationStrategy<List<GrokModelsResponse.GrokModel?>>, data)
                        bitMask0 = bitMask0 or 0x1
                    }
                    else -> throw UnknownFieldException(index_)
                }
            }
        }
        inputClass_.endStructure(serialDesc)
        // data may still be null here when the element never appeared; mask 0x1 marks that it was
        // actually read.
        return GrokModelsResponse(bitMask0, data, null)
    }

    override fun serialize(encoder: Encoder, `value`: GrokModelsResponse) = write(encoder, value)

    override fun deserialize(decoder: Decoder): GrokModelsResponse = read(decoder)

    override fun childSerializers(): Array<KSerializer<*>> {
        val generatedSerializer = GrokModelsResponse.serializers()
        return arrayOf<KSerializer<*>>(generatedSerializer[0].value,
        )}
}
