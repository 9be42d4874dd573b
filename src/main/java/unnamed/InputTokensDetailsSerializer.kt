/*
 * Reads and writes InputTokensDetails, whose single optional element cached_tokens is a long.
 * serialize hands field writing to the class's write$Self between beginStructure and endStructure.
 * deserialize records in a bitmask whether the field was seen, then builds the object with that
 * mask as the first argument.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse.InputTokensDetails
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
object InputTokensDetailsSerializer : GeneratedSerializer<InputTokensDetails> {
     override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse.InputTokensDetails", this, 1).apply {
         // The true flag marks cached_tokens optional, so input without it still decodes.
         addElement("cached_tokens", true)
     }
     override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer())
     override fun serialize(encoder: Encoder, value: InputTokensDetails) {
         val compositeEncoder = encoder.beginStructure(descriptor)
         InputTokensDetails.`write$Self`(value, compositeEncoder, descriptor)
         compositeEncoder.endStructure(descriptor)
     }
     override fun deserialize(decoder: Decoder): InputTokensDetails {
         var bitMask0 = 0
         // Left at 0L when the input has no cached_tokens, and bit 1 of bitMask0 stays clear in
         // that case.
         var cachedTokens: Long = 0L
         var decoding: Int
         val compositeDecoder = decoder.beginStructure(descriptor)
         // A decoder that answers true promises every element in index order, so the single field
         // is read directly without asking for indices.
         if (compositeDecoder.decodeSequentially()) {
             cachedTokens = compositeDecoder.decodeLongElement(descriptor, 0)
             bitMask0 = bitMask0 or 1
         } else {
             decoding = 1
             while (decoding != 0) {
                 val index = compositeDecoder.decodeElementIndex(descriptor)
                 // Index 0 is cached_tokens. DECODE_DONE ends the loop by setting decoding to 0,
                 // and any other index throws UnknownFieldException.
                 decoding = when (index) {
                     CompositeDecoder.DECODE_DONE -> 0
                     0 -> {
                         cachedTokens = compositeDecoder.decodeLongElement(descriptor, 0)
                         bitMask0 = bitMask0 or 1
                         1
                     }
                     else -> throw UnknownFieldException(index)
                 }
             }
         }
         compositeDecoder.endStructure(descriptor)
         // For input {"cached_tokens": 5} the object is built with mask 1 and 5; for {} it is
         // built with mask 0 and 0.
         return InputTokensDetails(bitMask0, cachedTokens, null)
     }
}
