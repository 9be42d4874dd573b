/*
 * Serializes OpenAiModelsResponse as a structure with one required element, data, which holds a
 * list of ModelId. The list serializer is entry 0 of OpenAiModelsResponse.cachedSerializers(),
 * used both for childSerializers and for decoding. Decoding takes the same sequential or by-index
 * paths as ModelIdSerializer and tracks in a bitmask whether data was read. Encoding delegates to
 * OpenAiModelsResponse.write.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse
import com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse.ModelId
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
public object OpenAiModelsResponseSerializer : GeneratedSerializer<OpenAiModelsResponse> {
    override val descriptor: SerialDescriptor

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(OpenAiModelsResponse.cachedSerializers()[0].value)

    override fun deserialize(decoder: Decoder): OpenAiModelsResponse {
        // bitmask of the elements that were read
        var seen0 = 0
        var local0: List<ModelId>? = null
        val dec = decoder.beginStructure(descriptor)
        // Fetched once per decode so both branches use the same entries; entry 0 is cast,
        // unchecked, to a List<ModelId> strategy.
        val serializers = OpenAiModelsResponse.cachedSerializers()
        if (dec.decodeSequentially()) {
            // local0 is passed as the previous value; on this path it is still null, so nothing is
            // merged.
            local0 =
                dec.decodeSerializableElement(
                    descriptor,
                    0,
                    serializers[0].value as DeserializationStrategy<List<ModelId>>,
                    local0
                )
            seen0 = seen0 or 1
        } else {
            var done = false
            while (!done) {
                val index = dec.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        // If data occurs more than once, the later occurrence is decoded with the
                        // earlier list passed as previousValue.
                        local0 =
                            dec.decodeSerializableElement(
                                descriptor,
                                0,
                                serializers[0].value as DeserializationStrategy<List<ModelId>>,
                                local0
                            )
                        seen0 = seen0 or 1
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        dec.endStructure(descriptor)
        // seen0 is 1 when data was read and 0 otherwise, in which case local0 is null.
        return OpenAiModelsResponse(seen0, local0, null)
    }

    override fun serialize(encoder: Encoder, value: OpenAiModelsResponse) {
        val enc = encoder.beginStructure(descriptor)
        OpenAiModelsResponse.write(value, enc, descriptor)
        enc.endStructure(descriptor)
    }

    /**
     * The element count of 1 given here must match the single addElement call and the index 0
     * checked while decoding.
     */
    init {
        val serialClassDescImpl =
            PluginGeneratedSerialDescriptor(
                "com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse",
                this,
                1
            )
        serialClassDescImpl.addElement("data", isOptional = false)
        descriptor = serialClassDescImpl
    }
}
