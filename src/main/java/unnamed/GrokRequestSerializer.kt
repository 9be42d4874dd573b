/*
 * Encodes and decodes GrokRequest as a structure of five elements, with reasoning_effort the only
 * optional and nullable one. Encoding delegates to GrokRequest.writeSelf between begin and end
 * structure calls. Decoding reads each element with its own strategy: plain decoders for the
 * string and boolean, GrokStreamOptionsSerializer for stream_options, a lazily supplied serializer
 * for messages. It records a bit mask of the elements present and passes it with the values to the
 * constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokRequest
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.CompositeDecoder

object GrokRequestSerializer : kotlinx.serialization.internal.GeneratedSerializer<GrokRequest> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.grok.http.GrokRequest", this, 5).apply {
    addElement("model", isOptional = false)
    addElement("stream", isOptional = false)
    addElement("stream_options", isOptional = false)
    addElement("messages", isOptional = false)
    // Because this element is optional, a request that omits it still decodes; its bit (0x10)
    // stays clear.
    addElement("reasoning_effort", isOptional = true)
  }

  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: GrokRequest) {
    val compositeEncoder = encoder.beginStructure(descriptor)
    GrokRequest.writeSelf(value, compositeEncoder, descriptor)
    compositeEncoder.endStructure(descriptor)
  }

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): GrokRequest {
    val structureDecoder = decoder.beginStructure(descriptor)
    // bit mask of the decoded elements; the constructor rejects missing required ones
    var seen = 0
    var model: String? = null
    var stream: Boolean = false
    var stream_options: GrokRequest.GrokStreamOptions? = null
    var messages: List<GrokRequest.GrokMessage>? = null
    var reasoning_effort: String? = null
    // Only slot 3 of this lazily resolved array is read here, for the messages list.
    val lazySerializers = GrokRequest.lazyChildSerializers()
    if (structureDecoder.decodeSequentially()) {
      model = structureDecoder.decodeStringElement(descriptor, 0)
      seen = seen or 1
      stream = structureDecoder.decodeBooleanElement(descriptor, 1)
      seen = seen or 2
      // The current value is passed as the previous one; in sequential mode it is still null at
      // this point.
      stream_options = structureDecoder.decodeSerializableElement(descriptor, 2, GrokStreamOptionsSerializer, stream_options)
      seen = seen or 4
      messages = structureDecoder.decodeSerializableElement(descriptor, 3, (lazySerializers[3].value as kotlinx.serialization.DeserializationStrategy<List<GrokRequest.GrokMessage>>), messages)
      seen = seen or 8
      // The nullable decoder accepts an explicit null value, which sets the 0x10 bit just like a
      // string does.
      reasoning_effort = structureDecoder.decodeNullableSerializableElement(descriptor, 4, kotlinx.serialization.internal.StringSerializer, reasoning_effort)
      seen = seen or 0x10
    }
    else {
      // Keyed input may arrive in any order; repeated keys overwrite, and any index above 4 throws
      // UnknownFieldException.
      while (true) {
        when (val index = structureDecoder.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> { model = structureDecoder.decodeStringElement(descriptor, 0); seen = seen or 1 }
          1 -> { stream = structureDecoder.decodeBooleanElement(descriptor, 1); seen = seen or 2 }
          2 -> { stream_options = structureDecoder.decodeSerializableElement(descriptor, 2, GrokStreamOptionsSerializer, stream_options); seen = seen or 4 }
          // The cast is unchecked; the serializer at slot 3 has to decode a list of GrokMessage
          // for this to hold.
          3 -> { messages = structureDecoder.decodeSerializableElement(descriptor, 3, (lazySerializers[3].value as kotlinx.serialization.DeserializationStrategy<List<GrokRequest.GrokMessage>>), messages); seen = seen or 8 }
          4 -> { reasoning_effort = structureDecoder.decodeNullableSerializableElement(descriptor, 4, kotlinx.serialization.internal.StringSerializer, reasoning_effort); seen = seen or 0x10 }
          else -> throw kotlinx.serialization.UnknownFieldException(index)
        }
      }
    }
    structureDecoder.endStructure(descriptor)
    // For example, a request with all required fields and no reasoning_effort gives seen = 0x0F =
    // 15, with reasoning_effort left null.
    return GrokRequest(seen, model, stream, stream_options, messages, reasoning_effort, null)
  }

  override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
    val lazySerializers = GrokRequest.lazyChildSerializers()
    // The order must match the descriptor indices: messages takes slot 3 from the lazy array, and
    // reasoning_effort uses a nullable string serializer.
    return arrayOf(kotlinx.serialization.internal.StringSerializer,kotlinx.serialization.internal.BooleanSerializer,GrokStreamOptionsSerializer,lazySerializers[3].value,kotlinx.serialization.internal.StringSerializer.nullable)
  }
}
