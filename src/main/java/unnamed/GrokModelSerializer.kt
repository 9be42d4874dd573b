/*
 * Encodes and decodes GrokModel as a structure of four required elements: id, created, object and
 * owned_by. Encoding delegates to GrokModel.writeSelf between begin and end structure calls.
 * Decoding gathers the values and a bit mask of the elements seen, and passes both to the
 * constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokModelsResponse.GrokModel
import kotlinx.serialization.encoding.CompositeDecoder

object GrokModelSerializer : kotlinx.serialization.internal.GeneratedSerializer<GrokModel> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.grok.http.GrokModelsResponse.GrokModel", this, 4).apply {
    addElement("id", isOptional = false)
    addElement("created", isOptional = false)
    addElement("object", isOptional = false)
    addElement("owned_by", isOptional = false)
  }

  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: GrokModel) {
    val compositeEncoder = encoder.beginStructure(descriptor)
    GrokModel.writeSelf(value, compositeEncoder, descriptor)
    compositeEncoder.endStructure(descriptor)
  }

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): GrokModel {
    val structureDecoder = decoder.beginStructure(descriptor)
    // bit mask of the decoded elements; the constructor rejects missing required ones
    var seen = 0
    var id: String? = null
    // created is a primitive starting at 0L, so only bit 2 in seen tells an absent value from an
    // explicit 0.
    var created: Long = 0L
    // Backticks are required because object is a Kotlin keyword; the serial name stays "object".
    var `object`: String? = null
    var owned_by: String? = null
    if (structureDecoder.decodeSequentially()) {
      id = structureDecoder.decodeStringElement(descriptor, 0)
      seen = seen or 1
      created = structureDecoder.decodeLongElement(descriptor, 1)
      seen = seen or 2
      `object` = structureDecoder.decodeStringElement(descriptor, 2)
      seen = seen or 4
      owned_by = structureDecoder.decodeStringElement(descriptor, 3)
      seen = seen or 8
    }
    else {
      // Keyed input may list elements in any order; a duplicate key keeps the last value, and an
      // index above 3 throws UnknownFieldException.
      while (true) {
        when (val index = structureDecoder.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> { id = structureDecoder.decodeStringElement(descriptor, 0); seen = seen or 1 }
          1 -> { created = structureDecoder.decodeLongElement(descriptor, 1); seen = seen or 2 }
          2 -> { `object` = structureDecoder.decodeStringElement(descriptor, 2); seen = seen or 4 }
          3 -> { owned_by = structureDecoder.decodeStringElement(descriptor, 3); seen = seen or 8 }
          else -> throw kotlinx.serialization.UnknownFieldException(index)
        }
      }
    }
    structureDecoder.endStructure(descriptor)
    // With all four elements present, seen = 1 or 2 or 4 or 8 = 15; a model missing owned_by gives
    // 7.
    return GrokModel(seen, id, created, `object`, owned_by, null)
  }

  override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
    // The array order must match the descriptor indices: string, long, string, string.
    return arrayOf(kotlinx.serialization.internal.StringSerializer,kotlinx.serialization.internal.LongSerializer,kotlinx.serialization.internal.StringSerializer,kotlinx.serialization.internal.StringSerializer)
  }
}
