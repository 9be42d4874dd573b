/*
 * Describes an event that carries an optional id, object type, creation time, list of choices each
 * holding an optional delta text, and optional token usage counts, and defines how each nested
 * type is read and written. Every top-level, choice and delta field is nullable with a null
 * default, so any of them may be absent from input. Each write function emits such a field only
 * when it is non-null or the encoder asks for defaults. Usage is stricter: its three counts must
 * all be present, and its cached-token details fall back to a zero-valued default that is likewise
 * skipped on output.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.azure.openai.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.AzureOpenAiEventChoiceSerializerCompanion
import unnamed.AzureOpenAiEventDeltaSerializerCompanion
import unnamed.AzureOpenAiEventSerializerCompanion
import unnamed.PromptTokensDetailsCompanion2
import unnamed.PromptTokensDetailsSerializer2
import unnamed.UsageCompanion
import unnamed.UsageSerializer

@Serializable
data class AzureOpenAiEvent(
    val id: String? = null,
    val objectType: String? = null,
    val created: Long? = null,
    val choices: List<Choice>? = null,
    val usage: Usage? = null
) {
    /**
     * All five fields are optional, so seen0 is not checked and every value passes straight
     * through.
     */
    constructor(seen0: Int, id: String?, objectType: String?, created: Long?, choices: List<Choice>?, usage: Usage?,
                marker: SerializationConstructorMarker?) : this(id, objectType, created, choices, usage)

    companion object {
        // Serializers indexed by element position and created on first use; only slot 3, the
        // choice list, is read by write.
        val lazyChildSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { String.serializer() }, lazy { Long.serializer() },
            lazy { ListSerializer(Choice.serializer()) }, lazy { Usage.serializer() })

        fun serializer(): KSerializer<AzureOpenAiEvent> = AzureOpenAiEventSerializerCompanion(null).serializer()

        @Suppress("UNCHECKED_CAST")
        fun write(self: AzureOpenAiEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // Each optional field follows the same rule: an event with only id set writes just
            // element 0 unless the format encodes defaults.
            if (output.shouldEncodeElementDefault(serialDesc, 0) || self.id != null)
                output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.id)
            if (output.shouldEncodeElementDefault(serialDesc, 1) || self.objectType != null)
                output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), self.objectType)
            if (output.shouldEncodeElementDefault(serialDesc, 2) || self.created != null)
                output.encodeNullableSerializableElement(serialDesc, 2, Long.serializer(), self.created)
            if (output.shouldEncodeElementDefault(serialDesc, 3) || self.choices != null)
                output.encodeNullableSerializableElement(serialDesc, 3, lazyChildSerializers[3].value as KSerializer<List<Choice>>, self.choices)
            if (output.shouldEncodeElementDefault(serialDesc, 4) || self.usage != null)
                // usage is written with UsageSerializer directly, while the choice list in element
                // 3 goes through the lazy slot, cast to the list type.
                output.encodeNullableSerializableElement(serialDesc, 4, UsageSerializer, self.usage)
        }
    }

    @Serializable
    data class Choice(
        val delta: Delta? = null
    ) {
        /**
         * The single optional field needs no presence check, so seen0 is ignored.
         */
        constructor(seen0: Int, delta: Delta?, marker: SerializationConstructorMarker?) : this(delta)

        companion object {
            fun serializer(): KSerializer<Choice> = AzureOpenAiEventChoiceSerializerCompanion(null).serializer()

            fun write(self: Choice, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.delta != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, Delta.serializer(), self.delta)
            }
        }
    }

    @Serializable
    data class Delta(
        val content: String? = null
    ) {
        constructor(seen0: Int, content: String?, marker: SerializationConstructorMarker?) : this(content)

        companion object {
            fun serializer(): KSerializer<Delta> = AzureOpenAiEventDeltaSerializerCompanion(null).serializer()

            // An empty content string is still non-null and so is written.
            fun write(self: Delta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.content != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.content)
            }
        }
    }

    @Serializable
    data class Usage(
        @SerialName("prompt_tokens")
        val promptTokens: Long,
        @SerialName("completion_tokens")
        val completionTokens: Long,
        @SerialName("total_tokens")
        val totalTokens: Long,
        @SerialName("prompt_tokens_details")
        val promptTokensDetails: PromptTokensDetails = PromptTokensDetails()
    ) {
        /**
         * Mask 7 requires the prompt, completion and total counts (bits 1, 2, 4); bit 8 marks
         * details, so seen0 = 7 substitutes PromptTokensDetails() while seen0 = 15 takes the given
         * value, which must then be non-null.
         */
        constructor(seen0: Int, promptTokens: Long, completionTokens: Long, totalTokens: Long,
                    promptTokensDetails: PromptTokensDetails?, marker: SerializationConstructorMarker?) : this(
            promptTokens.also { if (seen0 and 7 != 7) throwMissingFieldException(seen0, 7, UsageSerializer.descriptor) },
            completionTokens, totalTokens,
            if (seen0 and 8 == 0) PromptTokensDetails() else promptTokensDetails!!)

        companion object {
            fun serializer(): KSerializer<Usage> = UsageCompanion.serializer()

            fun write(self: Usage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeLongElement(serialDesc, 0, self.promptTokens)
                output.encodeLongElement(serialDesc, 1, self.completionTokens)
                output.encodeLongElement(serialDesc, 2, self.totalTokens)
                // Data class equality decides the default: details with cachedTokens 0 equal
                // PromptTokensDetails() and are skipped unless the format encodes defaults, while
                // cachedTokens 5 is always written.
                if (output.shouldEncodeElementDefault(serialDesc, 3) || self.promptTokensDetails != PromptTokensDetails())
                    output.encodeSerializableElement(serialDesc, 3, PromptTokensDetailsSerializer2, self.promptTokensDetails)
            }
        }

        @Serializable
        data class PromptTokensDetails(
            @SerialName("cached_tokens")
            val cachedTokens: Long = 0L
        ) {
            /**
             * When bit 1 is clear the cached count was absent and becomes 0, whatever value was
             * passed.
             */
            constructor(seen0: Int, cachedTokens: Long, marker: SerializationConstructorMarker?) : this(
                if (seen0 and 1 == 0) 0L else cachedTokens)

            companion object {
                fun serializer(): KSerializer<PromptTokensDetails> = PromptTokensDetailsCompanion2.serializer()

                fun write(self: PromptTokensDetails, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    // A zero count matches the default and is omitted unless defaults are encoded.
                    if (output.shouldEncodeElementDefault(serialDesc, 0) || self.cachedTokens != 0L)
                        output.encodeLongElement(serialDesc, 0, self.cachedTokens)
                }
            }
        }
    }
}
