/*
 * Models streaming events that carry a type, an optional text delta and an optional response whose
 * usage holds token counts, with nested input and output detail records. Each class pairs a
 * constructor taking a seen-bits mask, used when decoding, with a companion write method used when
 * encoding, and both number the elements in declaration order. Required fields missing from the
 * mask raise a missing-field exception, and absent optional fields take their defaults. Encoding
 * skips any element equal to its default unless the encoder asks for defaults.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.openai.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.InputTokensDetailsSerializer
import unnamed.OpenAiResponseSerializer
import unnamed.OpenAiStreamingEventCompanion
import unnamed.OpenAiStreamingEventSerializer
import unnamed.OpenAiUsageCompanion
import unnamed.OpenAiUsageSerializer
import unnamed.OutputTokensDetailsCompanion
import unnamed.OutputTokensDetailsSerializer

/**
 * Only type is required; the serializers write the snake_case JSON keys.
 */
@Serializable
data class OpenAiStreamingEvent(
    val type: String,
    val delta: String? = null,
    val response: OpenAiResponse? = null
) {
    /**
     * Bit 0 of seen0 marks type as read; when that bit is clear the missing-field exception is
     * thrown before the value is used. delta and response pass through unchanged.
     */
    constructor(seen0: Int, type: String?, delta: String?, response: OpenAiResponse?, marker: SerializationConstructorMarker?) : this(
        type.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, OpenAiStreamingEventSerializer.descriptor) }!!,
        delta, response)

    companion object {
        // Builds the serializer through a new companion instance, while OpenAiResponse and
        // InputTokensDetails return their serializer objects directly.
        fun serializer(): KSerializer<OpenAiStreamingEvent> = OpenAiStreamingEventCompanion(null).serializer()

        // type is always written at index 0; delta and response at indices 1 and 2 are written
        // only when non-null or when the encoder asks for defaults, so a bare event carries just
        // its type.
        fun write(self: OpenAiStreamingEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.type)
            if (output.shouldEncodeElementDefault(serialDesc, 1) || self.delta != null)
                output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), self.delta)
            if (output.shouldEncodeElementDefault(serialDesc, 2) || self.response != null)
                output.encodeNullableSerializableElement(serialDesc, 2, OpenAiResponseSerializer, self.response)
        }
    }

    @Serializable
    data class OpenAiResponse(
        val usage: OpenAiUsage? = null
    ) {
        /**
         * The mask is not checked because no field here is required; usage is passed on as given.
         */
        constructor(seen0: Int, usage: OpenAiUsage?, marker: SerializationConstructorMarker?) : this(usage)

        companion object {
            fun serializer(): KSerializer<OpenAiResponse> = OpenAiResponseSerializer

            // A null usage is omitted unless defaults are requested.
            fun `write$Self`(self: OpenAiResponse, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.usage != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, OpenAiUsageSerializer, self.usage)
            }
        }

        @Serializable
        data class OpenAiUsage(
            val inputTokens: Long,
            val inputTokensDetails: InputTokensDetails = InputTokensDetails(),
            val outputTokens: Long,
            val outputTokensDetails: OutputTokensDetails = OutputTokensDetails(),
            val totalTokens: Long
        ) {
            /**
             * Mask 21 is bits 0, 2 and 4 (1+4+16), the indices of inputTokens, outputTokens and
             * totalTokens, so all three are required; for example seen0 = 7 lacks bit 4 and
             * throws. Bits 1 and 3 (values 2 and 8) cover the details objects, which fall back to
             * fresh default instances when unset.
             */
            constructor(seen0: Int, inputTokens: Long, inputTokensDetails: InputTokensDetails?, outputTokens: Long,
                        outputTokensDetails: OutputTokensDetails?, totalTokens: Long, marker: SerializationConstructorMarker?) : this(
                inputTokens.also { if (seen0 and 21 != 21) throwMissingFieldException(seen0, 21, OpenAiUsageSerializer.descriptor) },
                if (seen0 and 2 == 0) InputTokensDetails() else inputTokensDetails!!,
                outputTokens,
                if (seen0 and 8 == 0) OutputTokensDetails() else outputTokensDetails!!,
                totalTokens)

            companion object {
                fun serializer(): KSerializer<OpenAiUsage> = OpenAiUsageCompanion(null).serializer()

                fun `write$Self`(self: OpenAiUsage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    output.encodeLongElement(serialDesc, 0, self.inputTokens)
                    // Data-class equality with a default instance means a details object with a
                    // zero count is skipped just like one that was never set.
                    if (output.shouldEncodeElementDefault(serialDesc, 1) || self.inputTokensDetails != InputTokensDetails())
                        output.encodeSerializableElement(serialDesc, 1, InputTokensDetailsSerializer, self.inputTokensDetails)
                    output.encodeLongElement(serialDesc, 2, self.outputTokens)
                    if (output.shouldEncodeElementDefault(serialDesc, 3) || self.outputTokensDetails != OutputTokensDetails())
                        output.encodeSerializableElement(serialDesc, 3, OutputTokensDetailsSerializer, self.outputTokensDetails)
                    output.encodeLongElement(serialDesc, 4, self.totalTokens)
                }
            }
        }

        @Serializable
        data class InputTokensDetails(
            val cachedTokens: Long = 0
        ) {
            /**
             * When bit 0 is unset the result is 0, whatever cachedTokens holds.
             */
            constructor(seen0: Int, cachedTokens: Long, marker: SerializationConstructorMarker?) : this(
                if (seen0 and 1 == 0) 0 else cachedTokens)

            companion object {
                fun serializer(): KSerializer<InputTokensDetails> = InputTokensDetailsSerializer

                fun `write$Self`(self: InputTokensDetails, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    // A zero count is left out unless defaults are requested, and decoding
                    // restores it to 0 through the constructor above.
                    if (output.shouldEncodeElementDefault(serialDesc, 0) || self.cachedTokens != 0L)
                        output.encodeLongElement(serialDesc, 0, self.cachedTokens)
                }
            }
        }

        @Serializable
        data class OutputTokensDetails(
            val reasoningTokens: Long = 0
        ) {
            /**
             * Same rule as the input details: an unset bit 0 yields 0.
             */
            constructor(seen0: Int, reasoningTokens: Long, marker: SerializationConstructorMarker?) : this(
                if (seen0 and 1 == 0) 0 else reasoningTokens)

            companion object {
                // Builds the serializer through a new companion instance, like OpenAiUsage and the
                // top-level event.
                fun serializer(): KSerializer<OutputTokensDetails> = OutputTokensDetailsCompanion(null).serializer()

                fun `write$Self`(self: OutputTokensDetails, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    // reasoningTokens of 0 is omitted unless the encoder asks for defaults.
                    if (output.shouldEncodeElementDefault(serialDesc, 0) || self.reasoningTokens != 0L)
                        output.encodeLongElement(serialDesc, 0, self.reasoningTokens)
                }
            }
        }
    }
}
