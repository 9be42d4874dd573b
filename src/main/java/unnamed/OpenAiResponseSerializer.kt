/*
 * Reads and writes OpenAiResponse, whose only element is an optional, nullable usage object
 * decoded by OpenAiUsageSerializer. Decoding either takes a sequential fast path or loops over
 * indices, then sets a one-bit presence mask and builds the object with that mask.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse
import com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse.OpenAiUsage
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object OpenAiResponseSerializer : GeneratedSerializer<OpenAiResponse> {
     override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.openai.http.OpenAiStreamingEvent.OpenAiResponse", this, 1).apply {
         addElement("usage", true)
     }
     /**
      * The nullable wrapper lets usage appear as an explicit null as well as an object.
      */
     override fun childSerializers(): Array<KSerializer<*>> = arrayOf(OpenAiUsageSerializer.nullable)
     override fun serialize(encoder: Encoder, value: OpenAiResponse) {
         val compositeEncoder = encoder.beginStructure(descriptor)
         OpenAiResponse.`write$Self`(value, compositeEncoder, descriptor)
         compositeEncoder.endStructure(descriptor)
     }
     override fun deserialize(decoder: Decoder): OpenAiResponse {
         var bitMask0 = 0
         // Stays null both when usage is absent and when it is given as null; only bitMask0 tells
         // those cases apart, being 0 and 1 respectively.
         var usage: OpenAiUsage? = null
         var decoding: Int
         val compositeDecoder = decoder.beginStructure(descriptor)
         if (compositeDecoder.decodeSequentially()) {
             usage = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, OpenAiUsageSerializer, null)
             bitMask0 = bitMask0 or 1
         } else {
             decoding = 1
             while (decoding != 0) {
                 val index = compositeDecoder.decodeElementIndex(descriptor)
                 // DECODE_DONE stops the loop, and any index other than 0 throws
                 // UnknownFieldException.
                 decoding = when (index) {
                     CompositeDecoder.DECODE_DONE -> 0
                     0 -> {
                         // The usage decoded so far is passed as the previous value. If the usage
                         // key repeats, the decoder therefore receives the earlier result rather
                         // than null.
                         usage = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, OpenAiUsageSerializer, usage)
                         bitMask0 = bitMask0 or 1
                         1
                     }
                     else -> throw UnknownFieldException(index)
                 }
             }
         }
         compositeDecoder.endStructure(descriptor)
         // the mask tells the class which fields were present in the input
         return OpenAiResponse(bitMask0, usage, null)
     }
}
