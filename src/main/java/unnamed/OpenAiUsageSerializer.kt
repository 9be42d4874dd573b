/*
 * Reads and writes OpenAiUsage, which has five elements: the long counts input_tokens,
 * output_tokens and total_tokens, and nested input_tokens_details and output_tokens_details. The
 * nested elements are handled by InputTokensDetailsSerializer and OutputTokensDetailsSerializer.
 * deserialize collects each element into a local, sets one bit per element in bitMask0, then
 * passes the mask and values to the constructor. serialize hands field writing to write$Self.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse.InputTokensDetails
import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse.OpenAiUsage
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
object OpenAiUsageSerializer : GeneratedSerializer<OpenAiUsage> {
     override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse.OpenAiUsage", this, 5).apply {
         // Only the two details elements are flagged optional; the three counts are declared
         // required.
         addElement("input_tokens", false)
         addElement("input_tokens_details", true)
         addElement("output_tokens", false)
         addElement("output_tokens_details", true)
         addElement("total_tokens", false)
     }
     /**
      * The array order matches element indices 0 to 4 in the descriptor: long, input details,
      * long, output details, long.
      */
     override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(),InputTokensDetailsSerializer,Long.serializer(),OutputTokensDetailsSerializer,Long.serializer())
     override fun serialize(encoder: Encoder, value: OpenAiUsage) {
         val compositeEncoder = encoder.beginStructure(descriptor)
         OpenAiUsage.`write$Self`(value, compositeEncoder, descriptor)
         compositeEncoder.endStructure(descriptor)
     }
     override fun deserialize(decoder: Decoder): OpenAiUsage {
         // Bits 1, 2, 4, 8 and 16 stand for elements 0 through 4, in that order.
         var bitMask0 = 0
         var inputTokens: Long = 0L
         // The details stay null when their element is absent, even though they are decoded with
         // non-nullable serializers.
         var inputTokensDetails: InputTokensDetails? = null
         var outputTokens: Long = 0L
         var outputTokensDetails: OutputTokensDetails? = null
         var totalTokens: Long = 0L
         var decoding: Int
         val compositeDecoder = decoder.beginStructure(descriptor)
         // On the sequential path all five elements are read in index order and all five bits are
         // set, giving a mask of 31.
         if (compositeDecoder.decodeSequentially()) {
             inputTokens = compositeDecoder.decodeLongElement(descriptor, 0)
             bitMask0 = bitMask0 or 1
             inputTokensDetails = compositeDecoder.decodeSerializableElement(descriptor, 1, InputTokensDetailsSerializer, null)
             bitMask0 = bitMask0 or 2
             outputTokens = compositeDecoder.decodeLongElement(descriptor, 2)
             bitMask0 = bitMask0 or 4
             outputTokensDetails = compositeDecoder.decodeSerializableElement(descriptor, 3, OutputTokensDetailsSerializer, null)
             bitMask0 = bitMask0 or 8
             totalTokens = compositeDecoder.decodeLongElement(descriptor, 4)
             bitMask0 = bitMask0 or 16
         } else {
             decoding = 1
             while (decoding != 0) {
                 val index = compositeDecoder.decodeElementIndex(descriptor)
                 decoding = when (index) {
                     // Each index writes its own local and ORs in its bit. DECODE_DONE ends the
                     // loop, and an unknown index throws UnknownFieldException.
                     CompositeDecoder.DECODE_DONE -> 0
                     0 -> {
                         inputTokens = compositeDecoder.decodeLongElement(descriptor, 0)
                         bitMask0 = bitMask0 or 1
                         1
                     }
                     1 -> {
                         // The details decoded so far are passed back as the previous value if the
                         // key repeats.
                         inputTokensDetails = compositeDecoder.decodeSerializableElement(descriptor, 1, InputTokensDetailsSerializer, inputTokensDetails)
                         bitMask0 = bitMask0 or 2
                         1
                     }
                     2 -> {
                         outputTokens = compositeDecoder.decodeLongElement(descriptor, 2)
                         bitMask0 = bitMask0 or 4
                         1
                     }
                     3 -> {
                         outputTokensDetails = compositeDecoder.decodeSerializableElement(descriptor, 3, OutputTokensDetailsSerializer, outputTokensDetails)
                         bitMask0 = bitMask0 or 8
                         1
                     }
                     4 -> {
                         totalTokens = compositeDecoder.decodeLongElement(descriptor, 4)
                         bitMask0 = bitMask0 or 16
                         1
                     }
                     else -> throw UnknownFieldException(index)
                 }
             }
         }
         compositeDecoder.endStructure(descriptor)
         // This method does not check that the required counts were seen. For
         // {"input_tokens":3,"output_tokens":4,"total_tokens":7} the mask is 1|4|16 = 21 and both
         // details are null.
         return OpenAiUsage(bitMask0, inputTokens, inputTokensDetails, outputTokens, outputTokensDetails, totalTokens, null)
     }
}
