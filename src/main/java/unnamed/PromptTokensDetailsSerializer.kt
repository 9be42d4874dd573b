/*
 * Converts PromptTokensDetails to and from a structure with one required Long element,
 * "cached_tokens". serialize delegates the field writes to writeSelf inside beginStructure and
 * endStructure. deserialize reads the Long either sequentially or through an index loop, and
 * tracks in a bit mask whether it was seen. It then hands the mask and the value to the class's
 * mask-taking constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekUsage.PromptTokensDetails
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object PromptTokensDetailsSerializer : GeneratedSerializer<PromptTokensDetails> {
    override val descriptor: SerialDescriptor
    init {
        val serialDescriptorFqName = "com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekUsage."+"PromptTokensDetails"
        val serializer = this
        descriptor = PluginGeneratedSerialDescriptor(serialDescriptorFqName, serializer, 1).apply {
            // Index 0 is "cached_tokens", and false marks it as required.
            addElement("cached_tokens", false)
        }
    }
    override fun serialize(encoder: Encoder, value: PromptTokensDetails) {
        val descriptor1 = descriptor
        val output = encoder.beginStructure(descriptor1)
        PromptTokensDetails.writeSelf(value, output, descriptor1)
        output.endStructure(descriptor1)
    }
    override fun deserialize(
        decoder: Decoder,
    ): PromptTokensDetails {
        val descriptor1 = descriptor
        // The value stays 0L with mask 0 when the input has no "cached_tokens". For example, an
        // empty object yields bitField0 = 0.
        var tempCached_tokens0 = 0L
        var bitField0 = 0

        val input = decoder.beginStructure(descriptor1)

        // Sequential decoders deliver the single element in order, so the mask is set to 1 without
        // looping.
        if (input.decodeSequentially()) {
            tempCached_tokens0 = input.decodeLongElement(descriptor1, 0)
            bitField0 = 0x00000001
        } else {        mainLoop@while (true) {
            // decodeElementIndex returns the next present element's index, or DECODE_DONE once the
            // object ends.
            when (val index = input.decodeElementIndex(descriptor1)) {
                CompositeDecoder.DECODE_DONE -> {
                    break@mainLoop
                }

                0 -> {
                    tempCached_tokens0 = input.decodeLongElement(descriptor1, 0)
                    bitField0 = bitField0 or 0x00000001
                }

                else ->{
                    // Only index 0 exists, so any other index is an error.
                    throw UnknownFieldException(index)
                }
            }
        }
        }
        // This must run after the loop so the decoder can finish the object.
        input.endStructure(descriptor1)

        // the deserialization constructor checks the seen-fields mask
        return PromptTokensDetails(
            bitField0,
            tempCached_tokens0,
            null,
        ) }

    override fun childSerializers(): Array<KSerializer<*>> {
        // LongSerializer matches the decodeLongElement calls for index 0.
        return arrayOf(LongSerializer,)
    }
}
