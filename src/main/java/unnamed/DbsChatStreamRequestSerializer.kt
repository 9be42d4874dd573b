/*
 * Encodes and decodes DbsChatStreamRequest as a two-field structure: a string modelId at index 0
 * and a list input at index 1. Encoding delegates field writing to the class's writeSelf. Decoding
 * reads either sequentially or by element index, tracks which fields arrived in a bitmask, and
 * passes that mask to the class constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
object DbsChatStreamRequestSerializer : GeneratedSerializer<DbsChatStreamRequest> {
    /**
     * Element order fixes the indices used by readRequest and childSerializers; both elements are
     * declared as not optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest", this, 2).apply {
        addElement("modelId", false)
        addElement("input", false)
    }

    /**
     * The structure must be opened before writeSelf writes fields and closed afterwards, or the
     * encoder state is left unbalanced.
     */
    fun writeRequest(encoder: Encoder, request: DbsChatStreamRequest) {
        val descriptor: SerialDescriptor = this.descriptor
        val encoder1: CompositeEncoder = encoder.beginStructure(descriptor)
        DbsChatStreamRequest.writeSelf(request, encoder1, descriptor)
        encoder1.endStructure(descriptor)
    }

    fun readRequest(decoder: Decoder): DbsChatStreamRequest {
        val str: String?
        val list: List<Any>?
        val descriptor: SerialDescriptor = this.descriptor
        val i: Int
        val decoder1: CompositeDecoder = decoder.beginStructure(descriptor)
        // Slot 1 holds the lazily created serializer for the input list.
        val cachedSerializers: Array<Lazy<KSerializer<*>>> = DbsChatStreamRequest.cachedSerializers
        // In sequential mode both fields come in index order with no index lookups, so the mask is
        // 3, with both bits set.
        if (decoder1.decodeSequentially()) {
            val decodeStringElement: String = decoder1.decodeStringElement(descriptor, 0)
            list = decoder1.decodeSerializableElement(descriptor, 1, cachedSerializers[1].value as DeserializationStrategy<List<Any>>, null)
            str = decodeStringElement
            i = 3
        } else {
            var i2: Int
            var str2: String? = null
            var list2: List<Any>? = null
            var z: Boolean = true
            i2 = 0
            while (z) {
                // DECODE_DONE ends the loop, and fields may come in any order.
                val decodeElementIndex = decoder1.decodeElementIndex(descriptor)
                if (decodeElementIndex == CompositeDecoder.DECODE_DONE) {
                    z = false
                } else if (decodeElementIndex == 0) {
                    str2 = decoder1.decodeStringElement(descriptor, 0)
                    // Bit 1 marks modelId as seen and bit 2 marks input; if only modelId arrives,
                    // the mask is 1.
                    i2 = i2 or 1
                } else if (decodeElementIndex == 1) {
                    // The previously decoded list is passed as the old value, so a repeated input
                    // key is handed to the serializer together with the earlier value.
                    list2 = decoder1.decodeSerializableElement<List<Any>>(descriptor, 1, cachedSerializers[1].value as DeserializationStrategy<List<Any>>, list2)
                    i2 = i2 or 2
                } else {
                    // Any index beyond the two declared elements is rejected.
                    throw UnknownFieldException(decodeElementIndex)
                }
            }
            str = str2
            list = list2
            i = i2
        }
        decoder1.endStructure(descriptor)
        // The trailing null fills the constructor's last parameter.
        return DbsChatStreamRequest(i, str, list, null)
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        val cachedSerializers: Array<Lazy<KSerializer<*>>> = DbsChatStreamRequest.cachedSerializers
        // Order must match the descriptor: the string serializer for modelId, then the cached list
        // serializer.
        return arrayOf(StringSerializer, cachedSerializers[1].value as KSerializer<*>)
    }

    public override fun serialize(encoder: Encoder, value: DbsChatStreamRequest) {
        writeRequest(encoder, value)
    }

    public override fun deserialize(decoder: Decoder): DbsChatStreamRequest {
        return readRequest(decoder)
    }
}
