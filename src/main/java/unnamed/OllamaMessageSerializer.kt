/*
 * Converts OllamaEvent.OllamaMessage to and from a structure with one optional, nullable string
 * element, "content" at index 0. Reading takes the same sequential-or-indexed path as the event
 * serializer, setting bit 1 of a mask when content arrives. It then passes the mask and the value
 * to the OllamaMessage constructor. Writing wraps OllamaEvent.OllamaMessage.write in a structure
 * that is begun and then ended.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object OllamaMessageSerializer : GeneratedSerializer<OllamaEvent.OllamaMessage> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.ollama.http.OllamaEvent.OllamaMessage", OllamaMessageSerializer, 1).apply {
      addElement("content", true)
   }

     fun read(decoder: Decoder): OllamaEvent.OllamaMessage {
          // bit set of the elements read so far
          var seen: Int = 0
          var content: String? = null
          val input: CompositeDecoder = decoder.beginStructure(descriptor)
          if (input.decodeSequentially()) {
             // A content element that is present but null still sets bit 1, whereas an absent one
             // leaves seen at 0 with content null.
             content = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer, content)
             seen = seen.or(1)
           }else {
             while (true) {
                // An empty object yields DECODE_DONE at once, and an index other than 0 throws
                // UnknownFieldException.
                val index = input.decodeElementIndex(descriptor)
                  when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        content = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer, content)
                        seen = seen.or(1)
                      }
                    else -> throw UnknownFieldException(index)
                 }
             }
          }
          input.endStructure(descriptor)

          return OllamaEvent.OllamaMessage(seen, content, null)
    }

     /**
      * StringSerializer.nullable mirrors the nullable decoding that read uses for element 0.
      */
     override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(StringSerializer.nullable)

       fun write(encoder: Encoder, value: OllamaEvent.OllamaMessage) {
       val output: CompositeEncoder = encoder.beginStructure(descriptor)
       OllamaEvent.OllamaMessage.write(value, output, descriptor)
       // endStructure must pair with the beginStructure above the write call so the encoder closes
       // the structure it opened.
       output.endStructure(descriptor)
    }

    override fun serialize(encoder: Encoder, value: OllamaEvent.OllamaMessage) = write(encoder, value)

    override fun deserialize(decoder: Decoder): OllamaEvent.OllamaMessage = read(decoder)
}
