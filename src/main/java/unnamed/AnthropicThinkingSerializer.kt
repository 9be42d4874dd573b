/*
 * Converts AnthropicThinking to and from any kotlinx.serialization format as two elements, type
 * and budget_tokens. serialize opens a structure and hands it to AnthropicThinking's own write
 * routine. deserialize fills locals, sets one mask bit per element read, and builds the object
 * from the mask and values. AnthropicRequestSerializer uses this object for its thinking element.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicRequest.AnthropicThinking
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
object AnthropicThinkingSerializer : GeneratedSerializer<AnthropicThinking> {
  override val descriptor: SerialDescriptor

  fun write(encoder: Encoder, self: AnthropicThinking) {
    val output = encoder.beginStructure(descriptor)
    AnthropicThinking.`write$Self`(self, output, descriptor)
    output.endStructure(descriptor)
  }

  fun read(decoder: Decoder): AnthropicThinking {
    // bit n of the mask records that element n was read
    var bitMask0 = 0
    var type0: String? = null
    // Stays null both when budget_tokens is absent and when the input carries an explicit null,
    // because element 1 is decoded with a nullable Int serializer.
    var budgetTokens0: Int? = null
    val input = decoder.beginStructure(descriptor)
    // Sequential decoding reads type and then budget_tokens in declaration order. Otherwise
    // indices are taken as they arrive.
    if (input.decodeSequentially()) {
      type0 = input.decodeStringElement(descriptor, 0)
      bitMask0 = bitMask0 or 1
      budgetTokens0 = input.decodeNullableSerializableElement(descriptor, 1,
          Int.serializer(), budgetTokens0)
      bitMask0 = bitMask0 or 2
    } else
      while (true) {
        val index = input.decodeElementIndex(descriptor)
        when (index) {
          0 -> {
            type0 = input.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
          }
          1 -> {
            budgetTokens0 = input.decodeNullableSerializableElement(descriptor, 1, Int.serializer(),
                budgetTokens0)
            bitMask0 = bitMask0 or 2
          }
          CompositeDecoder.DECODE_DONE -> break
          else -> throw UnknownFieldException(index)
        }
      }
    input.endStructure(descriptor)
    // Example: input with only type gives mask 1 and a null budgetTokens.
    return AnthropicThinking(bitMask0, type0, budgetTokens0, null)
  }

  /**
   * Order matches the descriptor: a plain String for type and a nullable Int for budget_tokens.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Int.serializer().nullable)

  override fun serialize(encoder: Encoder, `value`: AnthropicThinking) {
    write(encoder, value)
  }

  override fun deserialize(decoder: Decoder): AnthropicThinking = read(decoder)

  init {
    // type is registered as required and budget_tokens as optional.
    val serialClassDesc = PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.anthropic.http.AnthropicRequest.AnthropicThinking", this, 2)
    serialClassDesc.addElement("type", false)
    serialClassDesc.addElement("budget_tokens", true)
    descriptor = serialClassDesc
  }
}
