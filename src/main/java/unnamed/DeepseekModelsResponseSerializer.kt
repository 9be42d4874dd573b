/*
 * Converts DeepseekModelsResponse to and from any kotlinx.serialization format as a structure with
 * one required element, "data". Encoding wraps the class's own writeSelf between beginStructure
 * and endStructure. Decoding reads the element either in sequential mode or through an index loop,
 * and records the elements it has seen in a bit mask. It then passes the mask and the decoded list
 * to the class's mask-taking constructor. The element serializer comes from lazySerializers()[0],
 * which deserialize and childSerializers both use.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepseekModelsResponse
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object DeepseekModelsResponseSerializer : GeneratedSerializer<DeepseekModelsResponse> {
    override val descriptor: SerialDescriptor
    init {
        val serialDescriptorFqName = "com.alravia.common_ai.provider.impl.deepseek.http.DeepseekModelsResponse"
        val serializer = this
        // Element 0 is "data", and false marks it as not optional. The indexes in deserialize and
        // childSerializers must follow this order.
        descriptor = PluginGeneratedSerialDescriptor(serialDescriptorFqName, serializer, 1).apply {
            addElement("data", false)
        }
    }
    override fun serialize(encoder: Encoder, value: DeepseekModelsResponse) {
        val descriptor1 = descriptor
        val output = encoder.beginStructure(descriptor1)
        // writeSelf only writes the fields. The begin and end calls around it open and close the
        // object in the output format.
        DeepseekModelsResponse.writeSelf(value, output, descriptor1)
        output.endStructure(descriptor1)
    }
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(
        decoder: Decoder,
    ): DeepseekModelsResponse {
        val descriptor1 = descriptor
        var tempData0: List<*>? = null
        // Bit 0 is set once "data" is read. An input without "data" leaves the mask at 0.
        var bitField0 = 0

        val input = decoder.beginStructure(descriptor1)

        // In sequential mode the decoder supplies every element in descriptor order, so the index
        // loop is skipped and the mask is set to 1 directly.
        if (input.decodeSequentially()) {
            tempData0 = input.decodeSerializableElement(descriptor1, 0, DeepseekModelsResponse.lazySerializers()[0].value as DeserializationStrategy<List<*>?>, tempData0)
            bitField0 = 0x00000001
        } else {        mainLoop@while (true) {
            when (val index = input.decodeElementIndex(descriptor1)) {
                CompositeDecoder.DECODE_DONE -> {
                    break@mainLoop
                }

                0 -> {
                    // tempData0 is passed back in as the previous value, so a repeated "data" key
                    // is decoded with the earlier result available.
                    tempData0 = input.decodeSerializableElement(descriptor1, 0, DeepseekModelsResponse.lazySerializers()[0].value as DeserializationStrategy<List<*>?>, tempData0)
                    bitField0 = bitField0 or 0x00000001
                }

                else ->{
                    // The descriptor has only index 0, so any other index the format reports is
                    // rejected here.
                    throw UnknownFieldException(index)
                }
            }
        }
        }
        input.endStructure(descriptor1)

        // the deserialization constructor checks the seen-fields mask
        return DeepseekModelsResponse(
            bitField0,
            tempData0,
            null,
        ) }

    /**
     * The order must match the descriptor. Index 0 is the same lazily resolved list serializer
     * that deserialize uses.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(DeepseekModelsResponse.lazySerializers()[0].value,)
    }
}
