/*
 * Converts AnthropicRequest to and from any kotlinx.serialization format using five elements:
 * model, stream, max_tokens, messages and thinking. The init block builds the descriptor once, and
 * both directions use it. serialize opens a structure and passes it to AnthropicRequest.write.
 * deserialize reads the elements into locals, sets one mask bit per element read, and passes the
 * mask and values to the AnthropicRequest constructor. The messages list uses a serializer
 * supplied by AnthropicRequest, and thinking uses AnthropicThinkingSerializer.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicMessage
import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicRequest
import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicRequest.AnthropicThinking
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object AnthropicRequestSerializer : GeneratedSerializer<AnthropicRequest> {
  override val descriptor: SerialDescriptor

  fun write(encoder: Encoder, self: AnthropicRequest) {
    val output = encoder.beginStructure(descriptor)
    AnthropicRequest.write(self, output, descriptor)
    output.endStructure(descriptor)
  }

  fun read(decoder: Decoder): AnthropicRequest {
    // bit n of the mask records that element n was read
    var bitMask0 = 0
    var model0: String? = null
    // Primitives start at false and 0, so a missing stream or max_tokens can only be told apart by
    // its unset mask bit.
    var stream0: Boolean = false
    var maxTokens0: Int = 0
    var messages0: List<AnthropicMessage?>? = null
    var thinking0: AnthropicThinking? = null
    val input = decoder.beginStructure(descriptor)
    val serializers = AnthropicRequest.childSerializers()
    // A format that promises every element in declaration order is read straight through.
    // Otherwise the loop asks for each next index, so keys may arrive in any order.
    if (input.decodeSequentially()) {
      model0 = input.decodeStringElement(descriptor, 0)
      bitMask0 = bitMask0 or 1
      stream0 = input.decodeBooleanElement(descriptor, 1)
      bitMask0 = bitMask0 or 2
      maxTokens0 = input.decodeIntElement(descriptor, 2)
      bitMask0 = bitMask0 or 4
      // AnthropicRequest.childSerializers is indexed like the descriptor, so slot 3 holds the
      // serializer for messages.
      messages0 = input.decodeSerializableElement(descriptor, 3,
          serializers[3].value as DeserializationStrategy<List<AnthropicMessage?>?>, messages0)
      bitMask0 = bitMask0 or 8
      thinking0 = input.decodeNullableSerializableElement(descriptor, 4,
          AnthropicThinkingSerializer, thinking0)
      bitMask0 = bitMask0 or 16
    } else
      while (true) {
        val index = input.decodeElementIndex(descriptor)
        when (index) {
          0 -> {
            model0 = input.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
          }
          1 -> {
            stream0 = input.decodeBooleanElement(descriptor, 1)
            bitMask0 = bitMask0 or 2
          }
          2 -> {
            maxTokens0 = input.decodeIntElement(descriptor, 2)
            bitMask0 = bitMask0 or 4
          }
          3 -> {
            messages0 = input.decodeSerializableElement(descriptor, 3,
                serializers[3].value as DeserializationStrategy<List<AnthropicMessage?>?>, messages0)
            bitMask0 = bitMask0 or 8
          }
          4 -> {
            thinking0 = input.decodeNullableSerializableElement(descriptor, 4,
                AnthropicThinkingSerializer, thinking0)
            bitMask0 = bitMask0 or 16
          }
          // DECODE_DONE ends the loop, and any index outside 0 to 4 raises UnknownFieldException.
          CompositeDecoder.DECODE_DONE -> break
          else -> throw UnknownFieldException(index)
        }
      }
    input.endStructure(descriptor)
    // Example: input holding only model and messages leaves the mask at 1 or 8 = 9, with stream
    // false, maxTokens 0 and thinking null.
    return AnthropicRequest(bitMask0, model0, stream0, maxTokens0, messages0, thinking0, null)
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    val serializers = AnthropicRequest.childSerializers()
    // Entries must follow the descriptor's element order, and thinking is wrapped as nullable
    // because its value may be null.
    return arrayOf(String.serializer(), Boolean.serializer(), Int.serializer(), serializers[3].value,
        AnthropicThinkingSerializer.nullable)
  }

  override fun serialize(encoder: Encoder, `value`: AnthropicRequest) {
    write(encoder, value)
  }

  override fun deserialize(decoder: Decoder): AnthropicRequest = read(decoder)

  init {
    // The second addElement argument marks whether an element may be left out, so thinking is the
    // only optional one of the five.
    val serialClassDesc = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.anthropic.http.AnthropicRequest", this, 5)
    serialClassDesc.addElement("model", false)
    serialClassDesc.addElement("stream", false)
    serialClassDesc.addElement("max_tokens", false)
    serialClassDesc.addElement("messages", false)
    serialClassDesc.addElement("thinking", true)
    descriptor = serialClassDesc
  }
}
