/*
 * Models one streamed Mistral response event as read and written by kotlinx.serialization. Each
 * event carries an id and model, an optional list of choices whose delta may hold a piece of
 * content, and optional token usage with a nested cached-token count. The nested classes mirror
 * the JSON nesting, and each companion exposes a serializer. Classes with optional fields also get
 * a writer that skips null values unless defaults are requested. The extra constructors turn
 * decoded values plus a presence bitmask into instances and throw when a required field was
 * absent.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.mistral.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.MistralChoiceCompanion
import unnamed.MistralChoiceDeltaCompanion
import unnamed.MistralChoiceDeltaSerializer
import unnamed.MistralChoiceSerializer
import unnamed.MistralEventCompanion
import unnamed.MistralEventSerializer
import unnamed.MistralPromptTokensDetailsSerializer
import unnamed.MistralUsageSerializer

@Serializable
data class MistralEvent(
    val id: String,
    val model: String,
    val choices: List<Choice>? = null,
    val usage: Usage? = null
) {
    /**
     * Mask 3 requires id (bit 0) and model (bit 1), while choices and usage (bits 2 and 3) default
     * to null. For example, seen0 = 13 (binary 1101) lacks model, so 13 and 3 = 1 and the
     * exception is thrown.
     */
    constructor(seen0: Int, id: String?, model: String?, choices: List<Choice>?, usage: Usage?, marker: SerializationConstructorMarker?) : this(
        id.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, MistralEventSerializer.descriptor) }!!,
        model!!, choices, usage)

    companion object {
        // The lazy per-index serializers are cast to KSerializer<Any> so one array can hold them
        // all. Entry 2 is cast back to the list type when choices are written.
        @Suppress("UNCHECKED_CAST")
        val serializers: Array<Lazy<KSerializer<Any>>> = arrayOf(
            lazy { String.serializer() }, lazy { String.serializer() },
            lazy { ListSerializer(MistralChoiceSerializer) }, lazy { MistralUsageSerializer }) as Array<Lazy<KSerializer<Any>>>

        fun serializer(): KSerializer<MistralEvent> = MistralEventCompanion(null).serializer()

        @Suppress("UNCHECKED_CAST")
        fun `write$Self$common_ai`(self: MistralEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.id)
            output.encodeStringElement(serialDesc, 1, self.model)
            // Optional fields are emitted only when non-null or when the encoder asks for
            // defaults, so an event without usage writes no usage key by default.
            if (output.shouldEncodeElementDefault(serialDesc, 2) || self.choices != null)
                output.encodeNullableSerializableElement(serialDesc, 2, serializers[2].value as KSerializer<List<Choice>>, self.choices)
            if (output.shouldEncodeElementDefault(serialDesc, 3) || self.usage != null)
                output.encodeNullableSerializableElement(serialDesc, 3, MistralUsageSerializer, self.usage)
        }
    }

    @Serializable
    data class Choice(val index: Int, val delta: Delta?=null) {
        /**
         * Only index is required (mask 1), and a missing delta stays null.
         */
        constructor(seen0: Int, index: Int, delta: Delta?, marker: SerializationConstructorMarker?) : this(
            index.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, MistralChoiceSerializer.descriptor) },
            delta)

        companion object {
            fun serializer(): KSerializer<Choice> = MistralChoiceCompanion(null).serializer()

            fun `write$Self$common_ai`(self: Choice, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeIntElement(serialDesc, 0, self.index)
                if (output.shouldEncodeElementDefault(serialDesc, 1) || self.delta != null)
                    output.encodeNullableSerializableElement(serialDesc, 1, MistralChoiceDeltaSerializer, self.delta)
            }
        }

        @Serializable
        data class Delta(val content: String?=null) {
            /**
             * seen0 is not checked because content is optional, so an absent content yields
             * Delta(null).
             */
            constructor(seen0: Int, content: String?, marker: SerializationConstructorMarker?) : this(content)

            companion object {
                fun serializer(): KSerializer<Delta> = MistralChoiceDeltaCompanion(null).serializer()

                fun `write$Self$common_ai`(self: Delta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    // A chunk whose delta has no text is written as an empty object unless
                    // defaults are requested.
                    if (output.shouldEncodeElementDefault(serialDesc, 0) || self.content != null)
                        output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.content)
                }
            }
        }
    }

    /**
     * The token counts are Long values with no defaults, and promptTokensDetails is likewise
     * required rather than nullable.
     */
    @Serializable
    data class Usage(
        @SerialName("prompt_tokens") val promptTokens: Long,
        @SerialName("total_tokens") val totalTokens: Long,
        @SerialName("completion_tokens") val completionTokens: Long,
        @SerialName("prompt_tokens_details") val promptTokensDetails: PromptTokensDetails
    ) {
        companion object {
            fun serializer(): KSerializer<Usage> = MistralUsageSerializer
        }

            @Serializable
            data class PromptTokensDetails(
                @SerialName("cached_tokens") val cachedTokens: Long
            ) {
                companion object {
                    fun serializer(): KSerializer<PromptTokensDetails> = MistralPromptTokensDetailsSerializer
                }
            }
    }
}
