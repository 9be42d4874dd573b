/*
 * Converts GeminiModelsResponse.Model to and from a structure of three string elements: name,
 * version and displayName. write wraps GeminiModelsResponse.Model.writeSelf in beginStructure and
 * endStructure. read decodes each string and sets one bit per field, then hands the bit mask and
 * the three possibly-null values to the Model constructor. serialize and deserialize simply
 * forward to write and read. childSerializers lists three String serializers in element order.
 */
@file:OptIn(InternalSerializationApi::class)

package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiModelsResponse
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

public object ModelSerializer2 : GeneratedSerializer<GeminiModelsResponse.Model> {
  /**
   * Element indices are 0 for name, 1 for version and 2 for displayName; none is added as
   * optional.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.gemini.http.GeminiModelsResponse.Model", this, 3).also {
    it.addElement("name", false)
    it.addElement("version", false)
    it.addElement("displayName", false)
  }

  public final fun write(encoder: Encoder, `case`: GeminiModelsResponse.Model) {
    val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
    GeminiModelsResponse.Model.writeSelf(`case`, compositeEncoder, descriptor)
    compositeEncoder.endStructure(descriptor)
  }

  public final fun read(decoder: Decoder): GeminiModelsResponse.Model {
    var flag: Boolean = true
    // Bits are 1 for name, 2 for version and 4 for displayName. All three present gives 7.
    var bitMask: Int = 0
    var name: String? = null
    var version: String? = null
    var displayName: String? = null
    val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
    // In sequential mode the format supplies every element in order, so all three are read
    // directly and the mask ends at 7.
    if (compositeDecoder.decodeSequentially()) {
      name = compositeDecoder.decodeStringElement(descriptor, 0)
      bitMask = bitMask or 1
      version = compositeDecoder.decodeStringElement(descriptor, 1)
      bitMask = bitMask or 2
      displayName = compositeDecoder.decodeStringElement(descriptor, 2)
      bitMask = bitMask or 4
    } else {
      // Indices are handled in whatever order the input gives them until DECODE_DONE. Any index
      // above 2 throws UnknownFieldException.
      while (flag) {
        val index: Int = compositeDecoder.decodeElementIndex(descriptor)
        when (index) {
          CompositeDecoder.DECODE_DONE -> flag = false
          0 -> {
            name = compositeDecoder.decodeStringElement(descriptor, 0)
            bitMask = bitMask or 1
          }
          1 -> {
            version = compositeDecoder.decodeStringElement(descriptor, 1)
            bitMask = bitMask or 2
          }
          2 -> {
            displayName = compositeDecoder.decodeStringElement(descriptor, 2)
            bitMask = bitMask or 4
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    compositeDecoder.endStructure(descriptor)
    // Missing fields reach the constructor as null with their bit clear. For example, input with
    // name and displayName but no version gives mask 5.
    return GeminiModelsResponse.Model(bitMask, name, version, displayName, null)
  }

  public override fun serialize(encoder: Encoder, `case`: GeminiModelsResponse.Model) {
    write(encoder, `case`)
  }

  public override fun deserialize(decoder: Decoder): GeminiModelsResponse.Model {
    return read(decoder)
  }

  public override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf<KSerializer<*>>(String.serializer(), String.serializer(), String.serializer())
  }
}
