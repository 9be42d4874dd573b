/*
 * Holds a JSON event with an optional type string, an optional text delta and optional token
 * usage; every field defaults to null, so an event lacking any of those keys can still be built.
 * ClaudeUsage nests the CacheCreation and ServerToolUse counters. Each companion's serializer()
 * returns a fixed serializer object. The two writeSelf methods write fields by descriptor index,
 * and those indices follow each constructor's property order.
 */
package com.alravia.common_ai.provider.impl.anthropic.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import unnamed.AnthropicDeltaSerializer
import unnamed.AnthropicEventSerializer
import unnamed.CacheCreationSerializer
import unnamed.ClaudeUsageSerializer
import unnamed.ServerToolUseSerializer

@Serializable
data class AnthropicEvent(
    val type: String? = null,
    val delta: Delta? = null,
    val usage: ClaudeUsage? = null,
) {
    companion object {
        fun serializer(): KSerializer<AnthropicEvent> = AnthropicEventSerializer

        /**
         * Writes the three properties as elements 0, 1 and 2, so serialDesc must list type, delta
         * and usage in that order or each value is written under another element's slot.
         */
        fun writeSelf(self: AnthropicEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // A null field is left out unless the encoder asks for defaults: with type null and
            // shouldEncodeElementDefault false, no type element is written, while a non-null type
            // is written whatever the encoder says.
            if (output.shouldEncodeElementDefault(serialDesc, 0) || self.type != null)
                output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.type)
            if (output.shouldEncodeElementDefault(serialDesc, 1) || self.delta != null)
                output.encodeNullableSerializableElement(serialDesc, 1, AnthropicDeltaSerializer, self.delta)
            if (output.shouldEncodeElementDefault(serialDesc, 2) || self.usage != null)
                output.encodeNullableSerializableElement(serialDesc, 2, ClaudeUsageSerializer, self.usage)
        }
    }

    /**
     * A delta carries at most one text string, which is null when not given.
     */
    @Serializable
    data class Delta(
        val text: String? = null,
    ) {
        companion object {
            fun serializer(): KSerializer<Delta> = AnthropicDeltaSerializer
        }
    }

    /**
     * The serializer writes the snake_case JSON keys. A token count missing from the JSON
     * decodes as 0.
     */
    @Serializable
    data class ClaudeUsage(
        val cacheCreation: CacheCreation? = null,

        val cacheCreationInputTokens: Long,

        val cacheReadInputTokens: Long,

        val inferenceGeo: String? = null,

        val inputTokens: Long,

        val outputTokens: Long,

        val serverToolUse: ServerToolUse? = null,

        val serviceTier: String? = null,

        val speed: String? = null,
    ) {
        companion object {
            fun serializer(): KSerializer<ClaudeUsage> = ClaudeUsageSerializer

            /**
             * Uses the same index-ordered writing as the outer writeSelf, over nine elements: the
             * five nullable ones follow the skip-if-null rule, and the four token counts do not.
             */
            fun writeSelf(self: ClaudeUsage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.cacheCreation != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, CacheCreationSerializer, self.cacheCreation)
                // Token counts are non-null Longs, so they are written every time, including a
                // count of 0.
                output.encodeLongElement(serialDesc, 1, self.cacheCreationInputTokens)
                output.encodeLongElement(serialDesc, 2, self.cacheReadInputTokens)
                if (output.shouldEncodeElementDefault(serialDesc, 3) || self.inferenceGeo != null)
                    output.encodeNullableSerializableElement(serialDesc, 3, String.serializer(), self.inferenceGeo)
                output.encodeLongElement(serialDesc, 4, self.inputTokens)
                output.encodeLongElement(serialDesc, 5, self.outputTokens)
                if (output.shouldEncodeElementDefault(serialDesc, 6) || self.serverToolUse != null)
                    output.encodeNullableSerializableElement(serialDesc, 6, ServerToolUseSerializer, self.serverToolUse)
                if (output.shouldEncodeElementDefault(serialDesc, 7) || self.serviceTier != null)
                    output.encodeNullableSerializableElement(serialDesc, 7, String.serializer(), self.serviceTier)
                if (output.shouldEncodeElementDefault(serialDesc, 8) || self.speed != null)
                    output.encodeNullableSerializableElement(serialDesc, 8, String.serializer(), self.speed)
            }
        }

        /**
         * Both counts are required Longs with no default, so constructing one needs both values.
         */
        @Serializable
        data class CacheCreation(
            val ephemeral1hInputTokens: Long,

            val ephemeral5mInputTokens: Long,
        ) {
            companion object {
                fun serializer(): KSerializer<CacheCreation> = CacheCreationSerializer
            }
        }

        /**
         * Like CacheCreation, this holds two required request counts with no defaults.
         */
        @Serializable
        data class ServerToolUse(
            val webFetchRequests: Long,

            val webSearchRequests: Long,
        ) {
            companion object {
                fun serializer(): KSerializer<ServerToolUse> = ServerToolUseSerializer
            }
        }
    }
}
