/*
 * Converts GenerationConfig to and from a structured encoding with kotlinx.serialization. The
 * descriptor lists three elements in index order (temperature, maxOutputTokens, thinkingConfig),
 * and both decode paths address fields by those indices. The nested thinkingConfig element is
 * handled by ThinkingConfigSerializer. Encoding hands the whole object to
 * GenerationConfig.writeSelf inside one structure. Decoding collects each field into a local,
 * records which ones arrived in a bit mask and passes that mask to the GenerationConfig
 * constructor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest.GenerationConfig
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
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
object GeminiGenerationConfigSerializer :
    GeneratedSerializer<GenerationConfig> {
    /**
     * The serial name is the fully qualified class name, and the count 3 must equal the number of
     * addElement calls below. Encode, decode and childSerializers all rely on element indices 0 to
     * 2.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest.GenerationConfig",
            this,
            3,
        ).apply {
            this.addElement("temperature", isOptional = false)
            this.addElement("maxOutputTokens", isOptional = false)
            // Only thinkingConfig is marked optional; the other two elements are declared
            // required.
            this.addElement("thinkingConfig", isOptional = true)
        }

    @OptIn(ExperimentalSerializationApi::class)
    fun encodeConfig(encoder: Encoder, value: GenerationConfig) {
        encoder.encodeStructure(descriptor) {
            // writeSelf receives this composite encoder and the same descriptor, so the element
            // indices it writes match the ones decodeConfig reads.
            GenerationConfig.writeSelf(value, this, descriptor)
        }
    }

    @OptIn(ExperimentalSerializationApi::class)
    fun decodeConfig(decoder: Decoder): GenerationConfig {
        // Bit i is set once element i has been read: 0x01 for temperature, 0x02 for
        // maxOutputTokens and 0x04 for thinkingConfig. For example, input carrying only
        // temperature and thinkingConfig leaves the mask at 0x05.
        var bitMask0 = 0
        var temperature: Double? = null
        var maxOutputTokens: Int? = null
        var thinkingConfig: GenerationConfig.ThinkingConfig? = null
        decoder.decodeStructure(descriptor) {
            // In sequential mode the decoder delivers elements in descriptor order with no index
            // lookup, so all three are read and the mask always ends as 0x07.
            if (decodeSequentially()) {
                // The current local is passed as the previous value; on this path it is still
                // null.
                temperature = decodeNullableSerializableElement(
                    descriptor,
                    0,
                    Double.serializer(),
                    temperature,
                )
                bitMask0 = bitMask0 or 0x01
                maxOutputTokens = decodeNullableSerializableElement(
                    descriptor,
                    1,
                    Int.serializer(),
                    maxOutputTokens,
                )
                bitMask0 = bitMask0 or 0x02
                thinkingConfig = decodeNullableSerializableElement(
                    descriptor,
                    2,
                    ThinkingConfigSerializer,
                    thinkingConfig,
                )
                bitMask0 = bitMask0 or 0x04
            } else {
                while (true) {
                    // Otherwise elements may come in any order, and each is read by the index the
                    // decoder returns. A repeated index overwrites the earlier value, and an index
                    // outside 0 to 2 raises UnknownFieldException.
                    when (val idx = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            temperature = decodeNullableSerializableElement(
                                descriptor,
                                0,
                                Double.serializer(),
                                temperature,
                            )
                            bitMask0 = bitMask0 or 0x01
                        }

                        1 -> {
                            maxOutputTokens = decodeNullableSerializableElement(
                                descriptor,
                                1,
                                Int.serializer(),
                                maxOutputTokens,
                            )
                            bitMask0 = bitMask0 or 0x02
                        }

                        2 -> {
                            thinkingConfig = decodeNullableSerializableElement(
                                descriptor,
                                2,
                                ThinkingConfigSerializer,
                                thinkingConfig,
                            )
                            bitMask0 = bitMask0 or 0x04
                        }

                        else -> throw UnknownFieldException(idx)
                    }
                }
            }
        }
        // The mask goes in as seen1 alongside the three decoded values, and the trailing null
        // fills the constructor's last parameter.
        return GenerationConfig(
            seen1 = bitMask0,
            temperature = temperature,
            maxOutputTokens = maxOutputTokens,
            thinkingConfig = thinkingConfig,
            null,
        )
    }

    /**
     * Entries follow descriptor index order and all are nullable, matching the nullable locals
     * used when decoding.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Double.serializer().nullable,
            Int.serializer().nullable,
            ThinkingConfigSerializer.nullable,
        )
    }

    /**
     * Both serializer entry points only forward to the named helpers above.
     */
    override fun serialize(encoder: Encoder, value: GenerationConfig) = encodeConfig(encoder, value)

    override fun deserialize(decoder: Decoder): GenerationConfig {
        return decodeConfig(decoder)
    }
}
