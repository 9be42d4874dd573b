/*
 * Decodes one streamed Grok chunk: a list of choices, each with a streamed delta or a full message
 * and a finish reason, plus usage with prompt, completion and cached token counts. Every field has
 * a default, so any part may be missing. The companion write methods emit fields by index in
 * declaration order, and the child serializer array covers only the choices list.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.grok.http

import kotlinx.serialization.KSerializer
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
 * One streamed chat-completions chunk of xAI Grok.
 */
data class GrokEvent(val choices: List<GrokChoice>? = null, val usage: GrokUsage? = null) {
    companion object {
        /**
         * Holds only index 0, the choices list; usage is written directly with
         * GrokUsageSerializer.
         */
        private val childSerializers: Array<Lazy<KSerializer<List<GrokChoice>>>> = arrayOf(lazy { ListSerializer(GrokChoiceSerializer) })

        fun serializer(): KSerializer<GrokEvent> = GrokEventSerializer

        fun `$childSerializers`(): Array<Lazy<KSerializer<List<GrokChoice>>>> = childSerializers

        fun writeSelf(self: GrokEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // Both elements are written as nullable, so a null choices list or a null usage is
            // written as null rather than replaced by a default.
            output.encodeNullableSerializableElement(serialDesc, 0, ListSerializer(GrokChoiceSerializer), self.choices)
            output.encodeNullableSerializableElement(serialDesc, 1, GrokUsageSerializer, self.usage)
        }
    }

    /**
     * delta and message share GrokDeltaSerializer, so both have the same content-and-role shape,
     * and any of the three fields may be null.
     */
    data class GrokChoice(val delta: GrokDelta? = null, val message: GrokDelta? = null, val finishReason: String? = null) {
        companion object {
            fun serializer(): KSerializer<GrokChoice> = GrokChoiceSerializer

            fun writeSelf(self: GrokChoice, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeNullableSerializableElement(serialDesc, 0, GrokDeltaSerializer, self.delta)
                output.encodeNullableSerializableElement(serialDesc, 1, GrokDeltaSerializer, self.message)
                output.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), self.finishReason)
            }
        }
    }

    data class GrokDelta(val content: String? = null, val role: String? = null) {
        companion object {
            fun serializer(): KSerializer<GrokDelta> = GrokDeltaSerializer

            fun writeSelf(self: GrokDelta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.content)
                output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), self.role)
            }
        }
    }

    data class GrokUsage(
        val promptTokens: Long = 0,
        val completionTokens: Long = 0,
        val promptTokensDetails: PromptTokensDetails = PromptTokensDetails(),
    ) {
        /**
         * promptTokensDetails is bit 2, worth 4. When that bit is clear or the value is null, a
         * fresh PromptTokensDetails with cachedTokens 0 is used. For example, seen 3 gives 3 and 4
         * equal to 0, so the cached count is zero. The two token counts are taken as passed.
         */
        constructor(seen: Int, promptTokens: Long, completionTokens: Long, promptTokensDetails: PromptTokensDetails?, marker: SerializationConstructorMarker?) :
            this(promptTokens, completionTokens, if (seen and 4 == 0 || promptTokensDetails == null) PromptTokensDetails() else promptTokensDetails)

        companion object {
            fun serializer(): KSerializer<GrokUsage> = GrokUsageSerializer

            fun write(value: GrokUsage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeLongElement(serialDesc, 0, value.promptTokens)
                output.encodeLongElement(serialDesc, 1, value.completionTokens)
                // Details are written as a non-null element, so the output always carries a cached
                // count, which is 0 when none was read.
                output.encodeSerializableElement(serialDesc, 2, PromptTokensDetailsSerializer3, value.promptTokensDetails)
            }
        }

        data class PromptTokensDetails(val cachedTokens: Long = 0) {
            /**
             * Ignores the mask, so cachedTokens is taken as passed.
             */
            constructor(seen: Int, cachedTokens: Long, marker: SerializationConstructorMarker?) : this(cachedTokens)

            companion object {
                fun serializer(): KSerializer<PromptTokensDetails> = PromptTokensDetailsSerializer3

                fun `write$Self`(self: PromptTokensDetails, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    output.encodeLongElement(serialDesc, 0, self.cachedTokens)
                }
            }
        }
    }
}
