/*
 * Serializes ModelId as a structure with one required string element, id. Decoding reads that
 * element either sequentially or by index lookup. It records in a bitmask whether the element
 * appeared, then passes the bitmask and value to the ModelId constructor. Encoding delegates the
 * element writes to ModelId.write. The descriptor is built in init, which runs before either path
 * can use it.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse.ModelId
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
import kotlinx.serialization.internal.StringSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
public object ModelIdSerializer : GeneratedSerializer<ModelId> {
    override val descriptor: SerialDescriptor

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer)

    override fun deserialize(decoder: Decoder): ModelId {
        // bitmask of the elements that were read
        var seen0 = 0
        var local0: String? = null
        val dec = decoder.beginStructure(descriptor)
        // The decoder picks sequential mode when elements arrive in declared order, so the single
        // element is read directly without asking for its index.
        if (dec.decodeSequentially()) {
            local0 = dec.decodeStringElement(descriptor, 0)
            seen0 = seen0 or 1
        } else {
            var done = false
            while (!done) {
                val index = dec.decodeElementIndex(descriptor)
                // Any index other than 0 or DECODE_DONE is rejected with UnknownFieldException.
                when (index) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        local0 = dec.decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        dec.endStructure(descriptor)
        // When id never appears, seen0 stays 0 and local0 null, and both are passed on as they
        // are.
        return ModelId(seen0, local0, null)
    }

    override fun serialize(encoder: Encoder, value: ModelId) {
        val enc = encoder.beginStructure(descriptor)
        ModelId.write(value, enc, descriptor)
        enc.endStructure(descriptor)
    }

    init {
        val serialClassDescImpl = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse.ModelId", this, 1)
        serialClassDescImpl.addElement("id", isOptional = false)
        descriptor = serialClassDescImpl
    }
}
