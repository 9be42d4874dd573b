/*
 * Encodes and decodes AiModel as a structure of three required string elements, apiId, displayName
 * and providerId, at indices 0, 1 and 2. The descriptor fixes those names and indices, and
 * serialize writes the elements in that order. Deserialize reads them either sequentially or by
 * index, records which ones arrived in a bit mask, and only then builds the AiModel.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.AiModel

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class) object AiModelSerializer : GeneratedSerializer<AiModel> {
    /**
     * Each element is added as not optional (false), and the order of these calls sets the indices
     * that serialize and deserialize use.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.subscription.http.AiModel", this, 3).apply {
        addElement("apiId", false)
        addElement("displayName", false)
        addElement("providerId", false)
    }
    override fun serialize(encoder: Encoder, value: AiModel) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.apiId)
            encodeStringElement(descriptor, 1, value.displayName)
            encodeStringElement(descriptor, 2, value.providerId)
        }
    }
    override fun deserialize(decoder: Decoder): AiModel = decoder.decodeStructure(descriptor) {
        // Bit mask of decoded elements: 1 for apiId, 2 for displayName and 4 for providerId. For
        // example, seeing only apiId and providerId gives 5, which fails the check against 7.
        var seen = 0
        var apiId: kotlin.String? = null
        var displayName: kotlin.String? = null
        var providerId: kotlin.String? = null
        // When the decoder reports sequential mode, all three elements are read in index order
        // without asking for indices.
        if (decodeSequentially()) {
            apiId = decodeStringElement(descriptor, 0)
            seen = seen or 1
            displayName = decodeStringElement(descriptor, 1)
            seen = seen or 2
            providerId = decodeStringElement(descriptor, 2)
            seen = seen or 4
        } else {
            loop@ while (true) {
                // Otherwise indices arrive in any order until DECODE_DONE. A repeated index
                // overwrites the earlier value, and any index other than 0, 1 or 2 throws
                // UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> { apiId = decodeStringElement(descriptor, 0); seen = seen or 1 }
                    1 -> { displayName = decodeStringElement(descriptor, 1); seen = seen or 2 }
                    2 -> { providerId = decodeStringElement(descriptor, 2); seen = seen or 4 }
                    CompositeDecoder.DECODE_DONE -> break@loop
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // all three elements are required
        if ((seen and 7) != 7) throwMissingFieldException(seen, 7, descriptor)
        // The !! assertions hold here because the mask check has confirmed that every field was
        // assigned.
        AiModel(apiId!!, displayName!!, providerId!!)
    }
    /**
     * One String serializer per element, in descriptor index order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(String.serializer(), String.serializer(), String.serializer())
}
