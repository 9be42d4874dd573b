/*
 * Converts DeepSeekUsage, a set of token counters plus an optional prompt_tokens_details, to and
 * from kotlinx.serialization structures. writeUsage brackets the type's write$Self between
 * beginStructure and endStructure. readUsage reads the five Long counters and the nested details
 * by descriptor index, records which ones arrived in a bitmask, and passes the values and the mask
 * to the constructor. PromptTokensDetailsSerializer handles the nested details as nullable, and
 * DeepSeekEventSerializer uses this object for an event's usage element.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekUsage
import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekUsage.PromptTokensDetails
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
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object DeepSeekUsageSerializer : GeneratedSerializer<DeepSeekUsage> {
    /**
     * There are five required counters at indices 0 to 4 and one optional details element at index
     * 5. The bit positions in readUsage and the order in childSerializers both follow these
     * indices.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekUsage", this, 6).apply {
            addElement("prompt_tokens", isOptional = false)
            addElement("completion_tokens", isOptional = false)
            addElement("total_tokens", isOptional = false)
            addElement("prompt_cache_hit_tokens", isOptional = false)
            addElement("prompt_cache_miss_tokens", isOptional = false)
            addElement("prompt_tokens_details", isOptional = true)
        }

    public fun writeUsage(encoder: Encoder, value: DeepSeekUsage) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        DeepSeekUsage.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    public fun readUsage(decoder: Decoder): DeepSeekUsage {
        val descriptor = descriptor
        // Counters start at 0L, and that value is what reaches the constructor for any counter the
        // input never supplies.
        var promptTokens: Long = 0L
        var completionTokens: Long = 0L
        var totalTokens: Long = 0L
        var promptCacheHitTokens: Long = 0L
        var promptCacheMissTokens: Long = 0L
        var promptTokensDetails: PromptTokensDetails? = null
        // Bit n is set when element n is decoded, so a complete record gives 0x3F.
        var seen0 = 0

        val input = decoder.beginStructure(descriptor)

        // Sequential formats yield all six elements in order, including the optional details, so
        // every bit is set at once.
        if (input.decodeSequentially()) {
            promptTokens = input.decodeLongElement(descriptor, 0)
            completionTokens = input.decodeLongElement(descriptor, 1)
            totalTokens = input.decodeLongElement(descriptor, 2)
            promptCacheHitTokens = input.decodeLongElement(descriptor, 3)
            promptCacheMissTokens = input.decodeLongElement(descriptor, 4)
            promptTokensDetails = input.decodeNullableSerializableElement(descriptor, 5, PromptTokensDetailsSerializer, promptTokensDetails)
            seen0 = 0x0000003F
        } else {
            var done = false
            while (!done) {
                // For example, input lacking prompt_cache_hit_tokens leaves bit 3 clear and gives
                // 0x37 instead of 0x3F. Input lacking only prompt_tokens_details gives 0x1F, which
                // still covers every required counter.
                when (val index = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> {
                        promptTokens = input.decodeLongElement(descriptor, 0)
                        seen0 = seen0 or 0x00000001
                    }
                    1 -> {
                        completionTokens = input.decodeLongElement(descriptor, 1)
                        seen0 = seen0 or 0x00000002
                    }
                    2 -> {
                        totalTokens = input.decodeLongElement(descriptor, 2)
                        seen0 = seen0 or 0x00000004
                    }
                    3 -> {
                        promptCacheHitTokens = input.decodeLongElement(descriptor, 3)
                        seen0 = seen0 or 0x00000008
                    }
                    4 -> {
                        promptCacheMissTokens = input.decodeLongElement(descriptor, 4)
                        seen0 = seen0 or 0x00000010
                    }
                    5 -> {
                        // Details may decode to null, but bit 5 is still set because the key was
                        // present.
                        promptTokensDetails = input.decodeNullableSerializableElement(descriptor, 5, PromptTokensDetailsSerializer, promptTokensDetails)
                        seen0 = seen0 or 0x00000020
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)

        // the constructor checks the seen mask for missing required elements
        return DeepSeekUsage(
            seen0,
            promptTokens,
            completionTokens,
            totalTokens,
            promptCacheHitTokens,
            promptCacheMissTokens,
            promptTokensDetails,
            null
        )
    }

    /**
     * Five Long serializers followed by the nullable details serializer, in descriptor order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        Long.serializer(),
        Long.serializer(),
        Long.serializer(),
        Long.serializer(),
        PromptTokensDetailsSerializer.nullable
    )

    /**
     * Both overrides forward to writeUsage and readUsage and add no work of their own.
     */
    override fun serialize(encoder: Encoder, value: DeepSeekUsage) {
        writeUsage(encoder, value)
    }

    override fun deserialize(decoder: Decoder): DeepSeekUsage {
        return readUsage(decoder)
    }
}
