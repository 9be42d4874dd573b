/*
 * Converts GeminiRequest.Content.Part to and from a structure with one string element, text. write
 * brackets GeminiRequest.Content.Part.writeSelf with beginStructure and endStructure. read decodes
 * text, sets bit 1 in a mask when it is present, and gives the mask and value to the Part
 * constructor. childSerializers returns a single String serializer for index 0.
 */
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object PartSerializer : GeneratedSerializer<GeminiRequest.Content.Part> {
  /**
   * Only element 0, text, exists, and it is added as not optional.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest.Content.Part", this, 1).also {
    it.addElement("text", false)
  }

  public final fun write(encoder: Encoder, `case`: GeminiRequest.Content.Part) {
    val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
    GeminiRequest.Content.Part.writeSelf(`case`, compositeEncoder, descriptor)
    compositeEncoder.endStructure(descriptor)
  }

  public final fun read(decoder: Decoder): GeminiRequest.Content.Part {
    var flag: Boolean = true
    // bitMask becomes 1 once text is decoded. Otherwise it stays 0.
    var bitMask: Int = 0
    var text: String? = null
    val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
    // Sequential mode reads text directly at index 0 without querying indices.
    if (compositeDecoder.decodeSequentially()) {
      text = compositeDecoder.decodeStringElement(descriptor, 0)
      bitMask = bitMask or 1
    } else {
      // Reads until DECODE_DONE. A repeated text overwrites the earlier one, and any other index
      // throws UnknownFieldException.
      while (flag) {
        val index: Int = compositeDecoder.decodeElementIndex(descriptor)
        when (index) {
          CompositeDecoder.DECODE_DONE -> flag = false
          0 -> {
            text = compositeDecoder.decodeStringElement(descriptor, 0)
            bitMask = bitMask or 1
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    compositeDecoder.endStructure(descriptor)
    // Input without text reaches the constructor as mask 0 with a null text.
    return GeminiRequest.Content.Part(bitMask, text, null)
  }

  public override fun serialize(encoder: Encoder, `case`: GeminiRequest.Content.Part) {
    write(encoder, `case`)
  }

  public override fun deserialize(decoder: Decoder): GeminiRequest.Content.Part {
    return read(decoder)
  }

  public override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf<KSerializer<*>>(String.serializer())
  }
}
