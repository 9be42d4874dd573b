/*
 * Models token accounting for a reply: prompt, completion and total counts, prompt cache hit and
 * miss counts, and an optional nested count of cached tokens. Reading builds it through the seen0
 * constructor, which needs the first five counts. Writing goes through write$Self, which emits the
 * counts in order, and the nested details only when present or when defaults are requested.
 * PromptTokensDetails follows the same pattern with one required count.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.deepseek.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.DeepSeekUsageCompanion
import unnamed.DeepSeekUsageSerializer
import unnamed.PromptTokensDetailsSerializer

@Serializable
data class DeepSeekUsage(
    val promptTokens: Long,
    val completionTokens: Long,
    val totalTokens: Long,
    val promptCacheHitTokens: Long,
    val promptCacheMissTokens: Long,
    val promptTokensDetails: PromptTokensDetails? = null
) {
    /**
     * Mask 31 sets bits 0 to 4, the five Long counts; bit 5 for promptTokensDetails is left out,
     * so seen0 = 31 is accepted and seen0 = 30 (promptTokens absent) throws. Counts pass through
     * as read, with no check that totalTokens equals their sum.
     */
    constructor(seen0: Int, promptTokens: Long, completionTokens: Long, totalTokens: Long, promptCacheHitTokens: Long,
                promptCacheMissTokens: Long, promptTokensDetails: PromptTokensDetails?, marker: SerializationConstructorMarker?) : this(
        promptTokens.also { if (seen0 and 31 != 31) throwMissingFieldException(seen0, 31, DeepSeekUsageSerializer.descriptor) },
        completionTokens, totalTokens, promptCacheHitTokens, promptCacheMissTokens, promptTokensDetails)

    companion object {
        fun serializer(): KSerializer<DeepSeekUsage> = DeepSeekUsageCompanion.serializer()

        fun `write$Self`(self: DeepSeekUsage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeLongElement(serialDesc, 0, self.promptTokens)
            output.encodeLongElement(serialDesc, 1, self.completionTokens)
            output.encodeLongElement(serialDesc, 2, self.totalTokens)
            output.encodeLongElement(serialDesc, 3, self.promptCacheHitTokens)
            output.encodeLongElement(serialDesc, 4, self.promptCacheMissTokens)
            // Null details are dropped unless the encoder encodes defaults; non-null details are
            // always written.
            if (output.shouldEncodeElementDefault(serialDesc, 5) || self.promptTokensDetails != null)
                output.encodeNullableSerializableElement(serialDesc, 5, PromptTokensDetailsSerializer, self.promptTokensDetails)
        }
    }

    @Serializable
    data class PromptTokensDetails(
        val cachedTokens: Long
    ) {
        /**
         * Mask 1 requires cachedTokens, so seen0 = 0 throws.
         */
        constructor(seen0: Int, cachedTokens: Long, marker: SerializationConstructorMarker?) : this(
            cachedTokens.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, PromptTokensDetailsSerializer.descriptor) })

        companion object {
            fun serializer(): KSerializer<PromptTokensDetails> = PromptTokensDetailsSerializer

            fun writeSelf(self: PromptTokensDetails, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeLongElement(serialDesc, 0, self.cachedTokens)
            }
        }
    }
}
