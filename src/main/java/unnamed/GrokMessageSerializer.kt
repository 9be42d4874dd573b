/*
 * Encodes and decodes GrokMessage as a structure of two required strings, role and content.
 * Encoding delegates to GrokMessage.writeSelf inside begin/end structure calls. Decoding collects
 * the fields plus a bit mask of which ones arrived, then hands both to the constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokRequest.GrokMessage
import kotlinx.serialization.encoding.CompositeDecoder

object GrokMessageSerializer : kotlinx.serialization.internal.GeneratedSerializer<GrokMessage> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.grok.http.GrokRequest.GrokMessage", this, 2).apply {
    addElement("role", isOptional = false)
    addElement("content", isOptional = false)
  }

  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: GrokMessage) {
    val compositeEncoder = encoder.beginStructure(descriptor)
    GrokMessage.writeSelf(value, compositeEncoder, descriptor)
    compositeEncoder.endStructure(descriptor)
  }

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): GrokMessage {
    val structureDecoder = decoder.beginStructure(descriptor)
    // bit mask of the decoded elements; the constructor rejects missing required ones
    var seen = 0
    var role: String? = null
    var content: String? = null
    // When the decoder supports sequential mode, both elements are read in declared order with no
    // index lookups, and both bits are set.
    if (structureDecoder.decodeSequentially()) {
      role = structureDecoder.decodeStringElement(descriptor, 0)
      seen = seen or 1
      content = structureDecoder.decodeStringElement(descriptor, 1)
      seen = seen or 2
    }
    else {
      while (true) {
        // Otherwise elements may come in any order until DECODE_DONE; a repeated key overwrites
        // the earlier value, and any index other than 0 or 1 throws UnknownFieldException.
        when (val index = structureDecoder.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> { role = structureDecoder.decodeStringElement(descriptor, 0); seen = seen or 1 }
          1 -> { content = structureDecoder.decodeStringElement(descriptor, 1); seen = seen or 2 }
          else -> throw kotlinx.serialization.UnknownFieldException(index)
        }
      }
    }
    structureDecoder.endStructure(descriptor)
    // For example, input holding only role gives seen = 1 and content = null, so bit 2 marks
    // content as absent.
    return GrokMessage(seen, role, content, null)
  }

  override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
    return arrayOf(kotlinx.serialization.internal.StringSerializer,kotlinx.serialization.internal.StringSerializer)
  }
}
