/*
 * Converts OllamaModelsResponse.ModelDetails to and from a structure of six required elements:
 * five strings plus "families" at index 3, a list whose serializer comes lazily from
 * ModelDetails.childSerializers. Reading takes the elements in declared order when the decoder
 * allows it, and otherwise by index until DECODE_DONE. It sets bit 1 shl index for each element
 * read, and the resulting mask and the six values go to the ModelDetails constructor. Writing
 * brackets ModelDetails.write between beginStructure and endStructure.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaModelsResponse
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object OllamaModelDetailsSerializer : GeneratedSerializer<OllamaModelsResponse.ModelDetails> {
  /**
   * The false argument marks each element as required. Element order defines the indices used in
   * read, the bits set in seen and the order of childSerializers.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.ollama.http.OllamaModelsResponse.ModelDetails", OllamaModelDetailsSerializer, 6).apply {
      addElement("parent_model", false)
      addElement("format", false)
      addElement("family", false)
      addElement("families", false)
      addElement("parameter_size", false)
      addElement("quantization_level", false)
   }

     /**
      * The suppression covers the unchecked cast of the lazily held families serializer to
      * DeserializationStrategy<List<String>>.
      */
     @Suppress("UNCHECKED_CAST")
     fun read(decoder: Decoder): OllamaModelsResponse.ModelDetails {
          // bit set of the elements read so far
          var seen: Int = 0
          var parentModel: String? = null
          var format: String? = null
          var family: String? = null
          var families: List<String>? = null
          var parameterSize: String? = null
          var quantizationLevel: String? = null
          val input: CompositeDecoder = decoder.beginStructure(descriptor)
          // The array is fetched once, before either branch. Only entry 3 is used, and reading
          // .value on that Lazy creates the serializer on first access.
          val lazySerializers: Array<out Lazy<KSerializer<*>>> = OllamaModelsResponse.ModelDetails.childSerializers
          if (input.decodeSequentially()) {
             // In sequential mode all six elements are read unconditionally in index order, so
             // seen reaches 0x3F once all of them decode.
             parentModel = input.decodeStringElement(descriptor, 0)
             seen = seen.or(1)
             format = input.decodeStringElement(descriptor, 1)
             seen = seen.or(2)
             family = input.decodeStringElement(descriptor, 2)
             seen = seen.or(4)
             families = input.decodeSerializableElement(descriptor, 3, lazySerializers[3].value as DeserializationStrategy<List<String>>, families)
             seen = seen.or(8)
             parameterSize = input.decodeStringElement(descriptor, 4)
             seen = seen.or(0x10)
             quantizationLevel = input.decodeStringElement(descriptor, 5)
             seen = seen.or(0x20)
           }else {
             while (true) {
                // Example: input holding only "family" and "format", in any order, sets bits 4 and
                // 2, giving seen = 6 and leaving the other four variables null. An index above 5
                // throws UnknownFieldException.
                val index = input.decodeElementIndex(descriptor)
                  when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        parentModel = input.decodeStringElement(descriptor, 0)
                        seen = seen.or(1)
                      }
                    1 -> {
                        format = input.decodeStringElement(descriptor, 1)
                        seen = seen.or(2)
                      }
                    2 -> {
                        family = input.decodeStringElement(descriptor, 2)
                        seen = seen.or(4)
                      }
                    3 -> {
                        // The current families value is passed as the previous value, so a
                        // repeated key hands the earlier list to the list serializer.
                        families = input.decodeSerializableElement(descriptor, 3, lazySerializers[3].value as DeserializationStrategy<List<String>>, families)
                        seen = seen.or(8)
                      }
                    4 -> {
                        parameterSize = input.decodeStringElement(descriptor, 4)
                        seen = seen.or(0x10)
                      }
                    5 -> {
                        quantizationLevel = input.decodeStringElement(descriptor, 5)
                        seen = seen.or(0x20)
                      }
                    else -> throw UnknownFieldException(index)
                 }
             }
          }
          input.endStructure(descriptor)

          return OllamaModelsResponse.ModelDetails(seen, parentModel, format, family, families, parameterSize, quantizationLevel, null)
    }

     /**
      * Entry 3 reuses the same lazy list serializer as read, so both directions agree on the
      * families type. The other entries are plain StringSerializer, in element order.
      */
     override fun childSerializers(): Array<KSerializer<*>> = OllamaModelsResponse.ModelDetails.childSerializers.let { lazySerializers ->
       arrayOf<KSerializer<*>>(StringSerializer, StringSerializer, StringSerializer, lazySerializers[3].value, StringSerializer, StringSerializer)
    }

       fun write(encoder: Encoder, value: OllamaModelsResponse.ModelDetails) {
       val output: CompositeEncoder = encoder.beginStructure(descriptor)
       OllamaModelsResponse.ModelDetails.write(value, output, descriptor)
       output.endStructure(descriptor)
    }

    override fun serialize(encoder: Encoder, value: OllamaModelsResponse.ModelDetails) = write(encoder, value)

    override fun deserialize(decoder: Decoder): OllamaModelsResponse.ModelDetails = read(decoder)
}
