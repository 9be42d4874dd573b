/*
 * Converts OllamaEvent to and from any kotlinx.serialization format as a structure of two optional
 * elements, "done" at index 0 and "message" at index 1. Decoding reads the elements in declared
 * order when the decoder allows it, and otherwise by index until the decoder reports the end. Each
 * element read is marked in a bit mask, which goes to the OllamaEvent constructor along with the
 * values. Encoding brackets OllamaEvent.write between beginStructure and endStructure, and
 * OllamaMessageSerializer handles the nested message.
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
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

internal object OllamaEventSerializer : GeneratedSerializer<OllamaEvent> {
  /**
   * The indices set here must agree with the when branches in read, the bits set in seen and the
   * order of childSerializers. The true argument marks each element as optional.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.ollama.http.OllamaEvent", OllamaEventSerializer, 2).apply {
      addElement("done", true)
      addElement("message", true)
   }

     fun read(decoder: Decoder): OllamaEvent {
          // bit set of the elements read so far
          var seen: Int = 0
          var done: Boolean = false
          var message: OllamaEvent.OllamaMessage? = null
          val input: CompositeDecoder = decoder.beginStructure(descriptor)
          if (input.decodeSequentially()) {
             done = input.decodeBooleanElement(descriptor, 0)
             seen = seen.or(1)
             message = input.decodeNullableSerializableElement(descriptor, 1, OllamaMessageSerializer, message)
             seen = seen.or(2)
           }else {
             while (true) {
                // Example: for input holding only "message", the loop gets index 1 and then
                // DECODE_DONE, so done stays false and seen ends at 2. Any other index throws
                // UnknownFieldException.
                val index = input.decodeElementIndex(descriptor)
                  when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        done = input.decodeBooleanElement(descriptor, 0)
                        // A repeated "done" key only overwrites the value, because OR-ing bit 1
                        // again leaves seen unchanged.
                        seen = seen.or(1)
                      }
                    1 -> {
                        message = input.decodeNullableSerializableElement(descriptor, 1, OllamaMessageSerializer, message)
                        seen = seen.or(2)
                      }
                    else -> throw UnknownFieldException(index)
                 }
             }
          }
          input.endStructure(descriptor)

          return OllamaEvent(seen, done, message, null)
    }

     override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(BooleanSerializer, OllamaMessageSerializer.nullable)

       fun write(encoder: Encoder, value: OllamaEvent) {
       val output: CompositeEncoder = encoder.beginStructure(descriptor)
       OllamaEvent.write(value, output, descriptor)
       output.endStructure(descriptor)
    }

    override fun serialize(encoder: Encoder, value: OllamaEvent) = write(encoder, value)

    override fun deserialize(decoder: Decoder): OllamaEvent = read(decoder)
}
