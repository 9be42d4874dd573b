@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.venice.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import unnamed.VeniceChoiceCompanion
import unnamed.VeniceChoiceSerializer
import unnamed.VeniceDeltaCompanion
import unnamed.VeniceDeltaSerializer
import unnamed.VeniceEventSerializer
import unnamed.VenicePromptTokensDetailsSerializer
import unnamed.VeniceUsageSerializer

/**
 * One streamed chat-completions chunk of Venice; every element may be absent.
 */
@Serializable
data class VeniceEvent(
    val choices: List<VeniceChoice>? = null,
    val usage: VeniceUsage? = null
) {
    constructor(seen0: Int, choices: List<VeniceChoice>?, usage: VeniceUsage?, marker: SerializationConstructorMarker?) : this(choices, usage)

    companion object {
        private val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { ListSerializer(VeniceChoiceSerializer) }, lazy { VeniceUsageSerializer })

        fun serializers(): Array<Lazy<KSerializer<*>>> = serializers

        fun serializer(): KSerializer<VeniceEvent> = VeniceEventSerializer

        @Suppress("UNCHECKED_CAST")
        fun writeSelf(self: VeniceEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            if (output.shouldEncodeElementDefault(serialDesc, 0) || self.choices != null)
                output.encodeNullableSerializableElement(serialDesc, 0, serializers[0].value as KSerializer<List<VeniceChoice>>, self.choices)
            if (output.shouldEncodeElementDefault(serialDesc, 1) || self.usage != null)
                output.encodeNullableSerializableElement(serialDesc, 1, VeniceUsageSerializer, self.usage)
        }
    }

    @Serializable
    data class VeniceChoice(
        val delta: VeniceDelta? = null,
        val message: VeniceDelta? = null,
        @SerialName("finish_reason") val finishReason: String? = null
    ) {
        constructor(seen0: Int, delta: VeniceDelta?, message: VeniceDelta?, finishReason: String?, marker: SerializationConstructorMarker?) :
            this(delta, message, finishReason)

        companion object {
            fun serializer(): KSerializer<VeniceChoice> = VeniceChoiceCompanion.serializer()

            fun writeSelf(self: VeniceChoice, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.delta != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, VeniceDeltaSerializer, self.delta)
                if (output.shouldEncodeElementDefault(serialDesc, 1) || self.message != null)
                    output.encodeNullableSerializableElement(serialDesc, 1, VeniceDeltaSerializer, self.message)
                if (output.shouldEncodeElementDefault(serialDesc, 2) || self.finishReason != null)
                    output.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), self.finishReason)
            }
        }
    }

    @Serializable
    data class VeniceDelta(
        val content: String? = null,
        val role: String? = null
    ) {
        constructor(seen0: Int, content: String?, role: String?, marker: SerializationConstructorMarker?) : this(content, role)

        companion object {
            fun serializer(): KSerializer<VeniceDelta> = VeniceDeltaCompanion.serializer()

            fun writeSelf(self: VeniceDelta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.content != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.content)
                if (output.shouldEncodeElementDefault(serialDesc, 1) || self.role != null)
                    output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), self.role)
            }
        }
    }

    /**
     * The counts are required; absent prompt details read as no cached tokens.
     */
    @Serializable
    data class VeniceUsage(
        @SerialName("completion_tokens") val completionTokens: Long,
        @SerialName("total_tokens") val totalTokens: Long,
        @SerialName("prompt_tokens_details") val promptTokensDetails: PromptTokensDetails = PromptTokensDetails()
    ) {
        companion object {
            fun serializer(): KSerializer<VeniceUsage> = VeniceUsageSerializer
        }

        @Serializable
        data class PromptTokensDetails(
            @SerialName("cached_tokens") val cachedTokens: Long = 0
        ) {
            companion object {
                fun serializer(): KSerializer<PromptTokensDetails> = VenicePromptTokensDetailsSerializer
            }
        }
    }
}
