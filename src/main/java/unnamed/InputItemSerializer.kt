/*
 * Encodes and decodes InputItem as a two-element structure, with role at index 0 and content at
 * index 1, both marked required in the descriptor built in init. Element serializers come from
 * InputItem.childSerializers, a list of lazies indexed the same way. serialize and deserialize
 * only forward to encodeItem and decodeItem. Decoding records which elements arrived in a bit
 * mask, which is handed to the InputItem constructor together with the values read.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest.InputItem
import kotlinx.serialization.encoding.CompositeDecoder

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object InputItemSerializer: kotlinx.serialization.internal.GeneratedSerializer<InputItem> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor

    fun `encodeItem`(
        encoder: kotlinx.serialization.encoding.Encoder,
        item: InputItem,
    ) {
        // Both elements are always written, role before content, between beginStructure and
        // endStructure.
        var output: kotlinx.serialization.encoding.CompositeEncoder = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0,
            (InputItem.childSerializers().get(0).value as kotlinx.serialization.KSerializer<InputItem.Role>), item.role)
        output.encodeSerializableElement(descriptor, 1,
            (InputItem.childSerializers().get(1).value as kotlinx.serialization.KSerializer<InputItem.Content>), item.content)
        output.endStructure(descriptor)
    }


    fun `decodeItem`(decoder: kotlinx.serialization.encoding.Decoder) : InputItem {
        var decoding: Boolean = true
        var content: InputItem.Content? = null
        var role: InputItem.Role? = null
        // bit mask of the elements read so far
        var seenMask: Int = 0
        var input: kotlinx.serialization.encoding.CompositeDecoder = decoder.beginStructure(descriptor)
        val lazySerializers = InputItem.childSerializers()
        // A decoder in sequential mode reads both elements in order without indices, so both mask
        // bits end up set (mask 3).
        if (input.decodeSequentially()) {
            role = input.decodeSerializableElement(descriptor, 0,
                (lazySerializers.get(0).value as kotlinx.serialization.DeserializationStrategy<InputItem.Role>), role)
            seenMask = seenMask or 1
            content = input.decodeSerializableElement(descriptor, 1,
                (lazySerializers.get(1).value as kotlinx.serialization.DeserializationStrategy<InputItem.Content>), content)
            seenMask = seenMask or 2
        }
        else {
            // Otherwise elements can come in any order until DECODE_DONE. A repeated index decodes
            // again with the earlier value passed as the previous one, and any index other than 0
            // or 1 throws UnknownFieldException.
            while (decoding) {
                var index: Int = input.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) {
                    decoding = false
                }
                else if (index == 0) {
                    role = input.decodeSerializableElement(descriptor, 0,
                        (lazySerializers.get(0).value as kotlinx.serialization.DeserializationStrategy<InputItem.Role>), role)
                    seenMask = seenMask or 1
                }
                else if (index == 1) {
                    content = input.decodeSerializableElement(descriptor, 1,
                        (lazySerializers.get(1).value as kotlinx.serialization.DeserializationStrategy<InputItem.Content>), content)
                    seenMask = seenMask or 2
                }
                else throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Input with only role gives mask 1 and input with only content gives 2. The missing value
        // stays null, and the last argument is null.
        return InputItem(seenMask, role, content, null)
    }


    override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> {
        val lazySerializers = InputItem.childSerializers()
        // Resolves each lazy serializer, keeping the descriptor's index order.
        return arrayOf(lazySerializers[0].value, lazySerializers[1].value)
    }

    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, obj: InputItem) {
        return (this as InputItemSerializer).`encodeItem`(encoder, obj)
    }


    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder) : InputItem {
        return (this as InputItemSerializer).`decodeItem`(decoder)
    }


    init {
        // The element order here fixes indices 0 and 1 used above, so reordering the addElement
        // calls would swap role and content.
        val serialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest.InputItem", this, 2)
        serialDescriptor.addElement("role", false)
        serialDescriptor.addElement("content", false)
        descriptor = serialDescriptor
    }

}
