/*
 * Reads and writes OutputTokensDetails, whose single optional element reasoning_tokens is a long.
 * Decoding reads the element either sequentially or by index, marks its presence in bit 1 of a
 * mask, and builds the object from the mask and value. Encoding goes through the class's
 * write$Self.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse.OutputTokensDetails
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object OutputTokensDetailsSerializer : GeneratedSerializer<OutputTokensDetails> {
     override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse.OutputTokensDetails", this, 1).apply {
         // Flagged optional, so a details object without reasoning_tokens still decodes.
         addElement("reasoning_tokens", true)
     }
     override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer())
     override fun serialize(encoder: Encoder, value: OutputTokensDetails) {
         val compositeEncoder = encoder.beginStructure(descriptor)
         OutputTokensDetails.`write$Self`(value, compositeEncoder, descriptor)
         compositeEncoder.endStructure(descriptor)
     }
     override fun deserialize(decoder: Decoder): OutputTokensDetails {
         var bitMask0 = 0
         // Defaults to 0L, so when the field is absent the object is built with mask 0 and 0L.
         var reasoningTokens: Long = 0L
         var decoding: Int
         val compositeDecoder = decoder.beginStructure(descriptor)
         // Sequential decoders supply the one element directly, so the mask becomes 1 without an
         // index lookup.
         if (compositeDecoder.decodeSequentially()) {
             reasoningTokens = compositeDecoder.decodeLongElement(descriptor, 0)
             bitMask0 = bitMask0 or 1
         } else {
             decoding = 1
             while (decoding != 0) {
                 val index = compositeDecoder.decodeElementIndex(descriptor)
                 decoding = when (index) {
                     // DECODE_DONE sets decoding to 0 to leave the loop, and an index above 0
                     // throws UnknownFieldException.
                     CompositeDecoder.DECODE_DONE -> 0
                     0 -> {
                         reasoningTokens = compositeDecoder.decodeLongElement(descriptor, 0)
                         bitMask0 = bitMask0 or 1
                         1
                     }
                     else -> throw UnknownFieldException(index)
                 }
             }
         }
         compositeDecoder.endStructure(descriptor)
         // For {"reasoning_tokens": 12} this passes mask 1 and 12.
         return OutputTokensDetails(bitMask0, reasoningTokens, null)
     }
}
