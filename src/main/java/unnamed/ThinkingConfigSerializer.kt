/*
 * Converts GenerationConfig.ThinkingConfig, the value nested in GenerationConfig's thinkingConfig
 * element, with kotlinx.serialization. It has one Int element, thinkingBudget, at index 0.
 * Encoding delegates to ThinkingConfig.writeSelf inside one structure. Decoding reads the budget
 * either sequentially or by index, records its arrival in bit 0x01, and passes that mask together
 * with the value to the constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest.GenerationConfig
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object ThinkingConfigSerializer :
    GeneratedSerializer<GenerationConfig.ThinkingConfig> {
    /**
     * The count 1 must match the single addElement call, because decoding accepts only index 0.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest.GenerationConfig.ThinkingConfig",
            this,
            1,
        ).apply {
            this.addElement("thinkingBudget", isOptional = false)
        }

    @OptIn(ExperimentalSerializationApi::class)
    fun encodeThinkingConfig(encoder: Encoder, value: GenerationConfig.ThinkingConfig) {
        // writeSelf gets the same descriptor, so the element it writes is the index 0 that
        // decoding expects.
        encoder.encodeStructure(descriptor) { GenerationConfig.ThinkingConfig.writeSelf(value, this, descriptor) }
    }

    @OptIn(ExperimentalSerializationApi::class)
    fun decodeThinkingConfig(decoder: Decoder): GenerationConfig.ThinkingConfig {
        // Both locals start at 0, so input without thinkingBudget yields a mask of 0 and a budget
        // of 0.
        var bitMask0 = 0
        var thinkingBudget = 0
        decoder.decodeStructure(descriptor) {
            if (decodeSequentially()) {
                // decodeIntElement reads a primitive Int, so this element is never null, unlike
                // GenerationConfig's nullable elements.
                thinkingBudget = decodeIntElement(descriptor, 0)
                bitMask0 = bitMask0 or 0x01
            } else {
                while (true) {
                    // Loops until DECODE_DONE. A repeated index 0 keeps the last value read, and
                    // any other index raises UnknownFieldException.
                    when (val idx = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            thinkingBudget = decodeIntElement(descriptor, 0)
                            bitMask0 = bitMask0 or 0x01
                        }

                        else -> throw UnknownFieldException(idx)
                    }
                }
            }
        }
        // The mask is passed as seen1 together with the budget, and the trailing null fills the
        // last constructor parameter.
        return GenerationConfig.ThinkingConfig(
            seen1 = bitMask0,
            thinkingBudget = thinkingBudget,
            null,
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The single non-null Int serializer lines up with element 0 and with the decodeIntElement
        // calls.
        return arrayOf(Int.serializer())
    }

    override fun serialize(encoder: Encoder, value: GenerationConfig.ThinkingConfig) = encodeThinkingConfig(encoder, value)

    override fun deserialize(decoder: Decoder): GenerationConfig.ThinkingConfig {
        return decodeThinkingConfig(decoder)
    }
}
