@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.grok.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import unnamed.GrokChoiceSerializer
import unnamed.GrokDeltaSerializer
import unnamed.GrokEventSerializer
import unnamed.GrokUsageSerializer
import unnamed.PromptTokensDetailsSerializer3

/**
 * One streamed chat-completions chunk of Grok; every element may be absent.
 */
@Serializable
data class GrokEvent(
    val choices: List<GrokChoice>? = null,
    val usage: GrokUsage? = null
) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        private val childSerializers: Array<Lazy<KSerializer<Any>>> = arrayOf(
            lazy { ListSerializer(GrokChoiceSerializer) }, lazy { GrokUsageSerializer }) as Array<Lazy<KSerializer<Any>>>

        fun `$childSerializers`(): Array<Lazy<KSerializer<Any>>> = childSerializers

        fun serializer(): KSerializer<GrokEvent> = GrokEventSerializer

        @Suppress("UNCHECKED_CAST")
        fun writeSelf(self: GrokEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            if (output.shouldEncodeElementDefault(serialDesc, 0) || self.choices != null)
                output.encodeNullableSerializableElement(serialDesc, 0, childSerializers[0].value as KSerializer<List<GrokChoice>>, self.choices)
            if (output.shouldEncodeElementDefault(serialDesc, 1) || self.usage != null)
                output.encodeNullableSerializableElement(serialDesc, 1, GrokUsageSerializer, self.usage)
        }
    }

    @Serializable
    data class GrokChoice(
        val delta: GrokDelta? = null,
        val message: GrokDelta? = null,
        @SerialName("finish_reason") val finishReason: String? = null
    ) {
        companion object {
            fun serializer(): KSerializer<GrokChoice> = GrokChoiceSerializer

            fun writeSelf(self: GrokChoice, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.delta != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, GrokDeltaSerializer, self.delta)
                if (output.shouldEncodeElementDefault(serialDesc, 1) || self.message != null)
                    output.encodeNullableSerializableElement(serialDesc, 1, GrokDeltaSerializer, self.message)
                if (output.shouldEncodeElementDefault(serialDesc, 2) || self.finishReason != null)
                    output.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), self.finishReason)
            }
        }
    }

    @Serializable
    data class GrokDelta(
        val content: String? = null,
        val role: String? = null
    ) {
        companion object {
            fun serializer(): KSerializer<GrokDelta> = GrokDeltaSerializer

            fun writeSelf(self: GrokDelta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.content != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.content)
                if (output.shouldEncodeElementDefault(serialDesc, 1) || self.role != null)
                    output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), self.role)
            }
        }
    }

    /**
     * Each count may be absent and then reads as 0.
     */
    @Serializable
    data class GrokUsage(
        @SerialName("prompt_tokens") val promptTokens: Long = 0,
        @SerialName("completion_tokens") val completionTokens: Long = 0,
        @SerialName("prompt_tokens_details") val promptTokensDetails: PromptTokensDetails = PromptTokensDetails()
    ) {
        constructor(seen0: Int, promptTokens: Long, completionTokens: Long, promptTokensDetails: PromptTokensDetails?,
                    marker: SerializationConstructorMarker?) : this(
            if (seen0 and 1 == 0) 0 else promptTokens,
            if (seen0 and 2 == 0) 0 else completionTokens,
            if (seen0 and 4 == 0) PromptTokensDetails() else promptTokensDetails!!)

        companion object {
            fun serializer(): KSerializer<GrokUsage> = GrokUsageSerializer

            fun write(value: GrokUsage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || value.promptTokens != 0L)
                    output.encodeLongElement(serialDesc, 0, value.promptTokens)
                if (output.shouldEncodeElementDefault(serialDesc, 1) || value.completionTokens != 0L)
                    output.encodeLongElement(serialDesc, 1, value.completionTokens)
                if (output.shouldEncodeElementDefault(serialDesc, 2) || value.promptTokensDetails != PromptTokensDetails())
                    output.encodeSerializableElement(serialDesc, 2, PromptTokensDetailsSerializer3, value.promptTokensDetails)
            }
        }

        @Serializable
        data class PromptTokensDetails(
            @SerialName("cached_tokens") val cachedTokens: Long = 0
        ) {
            constructor(seen0: Int, cachedTokens: Long, marker: SerializationConstructorMarker?) : this(
                if (seen0 and 1 == 0) 0 else cachedTokens)

            companion object {
                fun serializer(): KSerializer<PromptTokensDetails> = PromptTokensDetailsSerializer3

                fun `write$Self`(self: PromptTokensDetails, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    if (output.shouldEncodeElementDefault(serialDesc, 0) || self.cachedTokens != 0L)
                        output.encodeLongElement(serialDesc, 0, self.cachedTokens)
                }
            }
        }
    }
}
