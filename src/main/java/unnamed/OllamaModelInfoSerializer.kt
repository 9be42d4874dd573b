/*
 * Converts OllamaModelsResponse.ModelInfo to and from a structure of six required elements: name,
 * model, modified_at, size as a Long, digest, and a nested details object decoded through
 * OllamaModelDetailsSerializer. Reading takes the elements in declared order when the decoder
 * allows it, and otherwise by index until DECODE_DONE, setting one bit per element in seen. The
 * mask and the values then go to the ModelInfo constructor. Writing brackets ModelInfo.write
 * between beginStructure and endStructure.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaModelsResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object OllamaModelInfoSerializer : GeneratedSerializer<OllamaModelsResponse.ModelInfo> {
  /**
   * Element order fixes indices 0 to 5, which read, the bits set in seen and childSerializers must
   * all follow. The false argument marks every element as required.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.ollama.http.OllamaModelsResponse.ModelInfo", OllamaModelInfoSerializer, 6).apply {
      addElement("name", false)
      addElement("model", false)
      addElement("modified_at", false)
      addElement("size", false)
      addElement("digest", false)
      addElement("details", false)
   }

     fun read(decoder: Decoder): OllamaModelsResponse.ModelInfo {
          // bit set of the elements read so far
          var seen: Int = 0
          var name: String? = null
          var model: String? = null
          var modifiedAt: String? = null
          // size is a primitive Long, so it starts at 0L rather than null. Only bit 8 in seen
          // shows whether size was actually read.
          var size: Long = 0L
          var digest: String? = null
          var details: OllamaModelsResponse.ModelDetails? = null
          val input: CompositeDecoder = decoder.beginStructure(descriptor)
          if (input.decodeSequentially()) {
             name = input.decodeStringElement(descriptor, 0)
             seen = seen.or(1)
             model = input.decodeStringElement(descriptor, 1)
             seen = seen.or(2)
             modifiedAt = input.decodeStringElement(descriptor, 2)
             seen = seen.or(4)
             size = input.decodeLongElement(descriptor, 3)
             seen = seen.or(8)
             digest = input.decodeStringElement(descriptor, 4)
             seen = seen.or(0x10)
             // The nested details object is decoded by OllamaModelDetailsSerializer, so that
             // serializer's own rules, including its exception for unknown indices, apply inside
             // this element.
             details = input.decodeSerializableElement(descriptor, 5, OllamaModelDetailsSerializer, details)
             seen = seen.or(0x20)
           }else {
             while (true) {
                // Example: input carrying name, size and details sets bits 1, 8 and 0x20, giving
                // seen = 0x29 (41). Any index outside 0..5 throws UnknownFieldException.
                val index = input.decodeElementIndex(descriptor)
                  when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        name = input.decodeStringElement(descriptor, 0)
                        seen = seen.or(1)
                      }
                    1 -> {
                        model = input.decodeStringElement(descriptor, 1)
                        seen = seen.or(2)
                      }
                    2 -> {
                        modifiedAt = input.decodeStringElement(descriptor, 2)
                        seen = seen.or(4)
                      }
                    3 -> {
                        size = input.decodeLongElement(descriptor, 3)
                        seen = seen.or(8)
                      }
                    4 -> {
                        digest = input.decodeStringElement(descriptor, 4)
                        seen = seen.or(0x10)
                      }
                    5 -> {
                        // details is passed as the previous value, so a repeated key hands the
                        // earlier ModelDetails to the nested serializer.
                        details = input.decodeSerializableElement(descriptor, 5, OllamaModelDetailsSerializer, details)
                        seen = seen.or(0x20)
                      }
                    else -> throw UnknownFieldException(index)
                 }
             }
          }
          input.endStructure(descriptor)

          return OllamaModelsResponse.ModelInfo(seen, name, model, modifiedAt, size, digest, details, null)
    }

     /**
      * The entries follow element order. LongSerializer at index 3 matches decodeLongElement, and
      * OllamaModelDetailsSerializer at index 5 matches the nested decode in read.
      */
     override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(StringSerializer, StringSerializer, StringSerializer, LongSerializer, StringSerializer, OllamaModelDetailsSerializer)

       fun write(encoder: Encoder, value: OllamaModelsResponse.ModelInfo) {
       val output: CompositeEncoder = encoder.beginStructure(descriptor)
       OllamaModelsResponse.ModelInfo.write(value, output, descriptor)
       output.endStructure(descriptor)
    }

    override fun serialize(encoder: Encoder, value: OllamaModelsResponse.ModelInfo) = write(encoder, value)

    override fun deserialize(decoder: Decoder): OllamaModelsResponse.ModelInfo = read(decoder)
}
