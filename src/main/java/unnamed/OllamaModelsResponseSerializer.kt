/*
 * Converts OllamaModelsResponse to and from a structure with one required element, "models", a
 * list of ModelInfo whose serializer is taken lazily from OllamaModelsResponse.childSerializers.
 * Reading decodes that element either in sequential mode or by index until DECODE_DONE, and sets
 * bit 1 in seen when it arrives. It then passes the mask and the list to the OllamaModelsResponse
 * constructor. Writing brackets OllamaModelsResponse.write between beginStructure and
 * endStructure.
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

internal object OllamaModelsResponseSerializer : GeneratedSerializer<OllamaModelsResponse> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.ollama.http.OllamaModelsResponse", OllamaModelsResponseSerializer, 1).apply {
      addElement("models", false)
   }

     /**
      * The suppression covers the unchecked cast of the lazy entry to
      * DeserializationStrategy<List<ModelInfo>>.
      */
     @Suppress("UNCHECKED_CAST")
     fun read(decoder: Decoder): OllamaModelsResponse {
          // bit set of the elements read so far
          var seen: Int = 0
          var models: List<OllamaModelsResponse.ModelInfo>? = null
          val input: CompositeDecoder = decoder.beginStructure(descriptor)
          val lazySerializers: Array<out Lazy<KSerializer<*>>> = OllamaModelsResponse.childSerializers
          if (input.decodeSequentially()) {
             models = input.decodeSerializableElement(descriptor, 0, lazySerializers[0].value as DeserializationStrategy<List<OllamaModelsResponse.ModelInfo>>, models)
             seen = seen.or(1)
           }else {
             while (true) {
                // An input without "models" reaches DECODE_DONE with models null and seen at 0. An
                // index other than 0 throws UnknownFieldException.
                val index = input.decodeElementIndex(descriptor)
                  when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        // Passing the current models value means a repeated key gives the list
                        // serializer the earlier list as its previous value.
                        models = input.decodeSerializableElement(descriptor, 0, lazySerializers[0].value as DeserializationStrategy<List<OllamaModelsResponse.ModelInfo>>, models)
                        seen = seen.or(1)
                      }
                    else -> throw UnknownFieldException(index)
                 }
             }
          }
          input.endStructure(descriptor)

          return OllamaModelsResponse(seen, models, null)
    }

     /**
      * Entry 0 of the same lazy array that read uses is reused here, so encoding and decoding
      * share one list serializer.
      */
     override fun childSerializers(): Array<KSerializer<*>> = OllamaModelsResponse.childSerializers.let { lazySerializers ->
       arrayOf<KSerializer<*>>(lazySerializers[0].value)
    }

       fun write(encoder: Encoder, value: OllamaModelsResponse) {
       val output: CompositeEncoder = encoder.beginStructure(descriptor)
       OllamaModelsResponse.write(value, output, descriptor)
       output.endStructure(descriptor)
    }

    override fun serialize(encoder: Encoder, value: OllamaModelsResponse) = write(encoder, value)

    override fun deserialize(decoder: Decoder): OllamaModelsResponse = read(decoder)
}
