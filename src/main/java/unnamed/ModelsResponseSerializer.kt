/*
 * Converts GeminiModelsResponse to and from a structure with a single element, models, holding a
 * list of Model values. write wraps GeminiModelsResponse.writeSelf between beginStructure and
 * endStructure. read decodes the list using the serializer at index 0 of
 * GeminiModelsResponse.getSerializers(), sets bit 1 when it arrives, and passes the mask and list
 * to the constructor. The same index-0 serializer is reported by childSerializers.
 */
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiModelsResponse
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object ModelsResponseSerializer : GeneratedSerializer<GeminiModelsResponse> {
  /**
   * Only index 0 exists, and it is added as not optional.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiModelsResponse", this, 1).also {
    it.addElement("models", false)
  }

  public final fun write(encoder: Encoder, `case`: GeminiModelsResponse) {
    val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
    GeminiModelsResponse.writeSelf(`case`, compositeEncoder, descriptor)
    compositeEncoder.endStructure(descriptor)
  }

  public final fun read(decoder: Decoder): GeminiModelsResponse {
    var flag: Boolean = true
    // Bit 1 marks that models was decoded. The mask stays 0 when the input lacks that element.
    var bitMask: Int = 0
    var models: List<GeminiModelsResponse.Model>? = null
    val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
    val typeParamsSerializers = GeminiModelsResponse.getSerializers()
    // In sequential mode the list is read at once. The current models value (null at this point)
    // is passed as the previous value for the decoder to use.
    if (compositeDecoder.decodeSequentially()) {
      models =
          compositeDecoder.decodeSerializableElement(descriptor, 0,
          typeParamsSerializers[0].value as DeserializationStrategy<List<GeminiModelsResponse.Model>>, models)
      bitMask = bitMask or 1
    } else {
      // Loops until DECODE_DONE. Any index other than 0 throws UnknownFieldException, and a
      // repeated models element replaces the earlier one, with the prior list passed as the old
      // value.
      while (flag) {
        val index: Int = compositeDecoder.decodeElementIndex(descriptor)
        when (index) {
          CompositeDecoder.DECODE_DONE -> flag = false
          0 -> {
            models =
                compositeDecoder.decodeSerializableElement(descriptor, 0,
                typeParamsSerializers[0].value as DeserializationStrategy<List<GeminiModelsResponse.Model>>,
                models)
            bitMask = bitMask or 1
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    compositeDecoder.endStructure(descriptor)
    // An empty input object yields mask 0 and a null models argument.
    return GeminiModelsResponse(bitMask, models, null)
  }

  public override fun serialize(encoder: Encoder, `case`: GeminiModelsResponse) {
    write(encoder, `case`)
  }

  public override fun deserialize(decoder: Decoder): GeminiModelsResponse {
    return read(decoder)
  }

  public override fun childSerializers(): Array<KSerializer<*>> {
    val typeParamsSerializers = GeminiModelsResponse.getSerializers()
    return arrayOf<KSerializer<*>>(typeParamsSerializers[0].value)
  }
}
