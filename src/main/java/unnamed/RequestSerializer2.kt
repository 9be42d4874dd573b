/*
 * Converts GeminiRequest to and from a structure with two elements: contents, a list of Content,
 * and generationConfig, which may be null. write wraps GeminiRequest.writeSelf in beginStructure
 * and endStructure. read decodes contents with the serializer at index 0 of
 * GeminiRequest.getSerializers() and generationConfig with GeminiGenerationConfigSerializer
 * through the nullable element call. It sets one bit per decoded element, then passes the mask and
 * both values to the GeminiRequest constructor. childSerializers mirrors this, wrapping the config
 * serializer with nullable so the descriptor tree allows null there.
 */
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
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

public object RequestSerializer2 : GeneratedSerializer<GeminiRequest> {
  /**
   * Index 0 is contents and index 1 is generationConfig. Both are added as not optional.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest", this, 2).also {
    it.addElement("contents", false)
    it.addElement("generationConfig", false)
  }

  public final fun write(encoder: Encoder, `case`: GeminiRequest) {
    val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
    GeminiRequest.writeSelf(`case`, compositeEncoder, descriptor)
    compositeEncoder.endStructure(descriptor)
  }

  public final fun read(decoder: Decoder): GeminiRequest {
    var flag: Boolean = true
    // Bits are 1 for contents and 2 for generationConfig. Both present gives 3.
    var bitMask: Int = 0
    var contents: List<GeminiRequest.Content>? = null
    var generationConfig: GeminiRequest.GenerationConfig? = null
    val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
    val typeParamsSerializers = GeminiRequest.getSerializers()
    // Sequential mode reads both elements in order and sets both bits.
    if (compositeDecoder.decodeSequentially()) {
      contents =
          compositeDecoder.decodeSerializableElement(descriptor, 0,
          typeParamsSerializers[0].value as DeserializationStrategy<List<GeminiRequest.Content>>, contents)
      bitMask = bitMask or 1
      // The nullable call accepts an explicit null value, and bit 2 is still set afterwards. So an
      // explicit null and an absent field differ only in the mask.
      generationConfig = compositeDecoder.decodeNullableSerializableElement(descriptor, 1,
          GeminiGenerationConfigSerializer, generationConfig)
      bitMask = bitMask or 2
    } else {
      // Loops until DECODE_DONE. An index outside 0..1 throws UnknownFieldException, and a
      // repeated element replaces its earlier value.
      while (flag) {
        val index: Int = compositeDecoder.decodeElementIndex(descriptor)
        when (index) {
          CompositeDecoder.DECODE_DONE -> flag = false
          0 -> {
            contents =
                compositeDecoder.decodeSerializableElement(descriptor, 0,
                typeParamsSerializers[0].value as DeserializationStrategy<List<GeminiRequest.Content>>,
                contents)
            bitMask = bitMask or 1
          }
          1 -> {
            generationConfig = compositeDecoder.decodeNullableSerializableElement(descriptor, 1,
                GeminiGenerationConfigSerializer, generationConfig)
            bitMask = bitMask or 2
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    compositeDecoder.endStructure(descriptor)
    // For example, input with only contents gives mask 1 and a null generationConfig, while adding
    // "generationConfig": null gives mask 3 with the same null.
    return GeminiRequest(bitMask, contents, generationConfig, null)
  }

  public override fun serialize(encoder: Encoder, `case`: GeminiRequest) {
    write(encoder, `case`)
  }

  public override fun deserialize(decoder: Decoder): GeminiRequest {
    return read(decoder)
  }

  /**
   * Order must match the descriptor. Only the config entry is wrapped with nullable, matching the
   * nullable decode call used in read.
   */
  public override fun childSerializers(): Array<KSerializer<*>> {
    val typeParamsSerializers = GeminiRequest.getSerializers()
    return arrayOf<KSerializer<*>>(typeParamsSerializers[0].value, GeminiGenerationConfigSerializer.nullable)
  }
}
