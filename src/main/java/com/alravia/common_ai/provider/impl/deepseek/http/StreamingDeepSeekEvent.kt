/*
 * Decodes one streamed DeepSeek chunk in which every field has a default. A chunk with no choices
 * gives an empty list, one without usage gives null, and a choice without a delta gets an empty
 * Delta.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.deepseek.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import unnamed.DeltaSerializer2
import unnamed.StreamingDeepSeekChoiceSerializer
import unnamed.StreamingDeepSeekEventSerializer

/**
 * One streamed chunk of DeepSeek's chat completions: text deltas, and usage on the last chunk.
 */
data class StreamingDeepSeekEvent(val choices: List<Choice> = emptyList(), val usage: DeepSeekUsage? = null) {
    companion object {
        fun serializer(): KSerializer<StreamingDeepSeekEvent> = StreamingDeepSeekEventSerializer
    }

    data class Choice(val delta: Delta = Delta()) {
        companion object {
            fun serializer(): KSerializer<Choice> = StreamingDeepSeekChoiceSerializer
        }
    }

    data class Delta(val role: String? = null, val content: String? = null) {
        /**
         * Ignores the presence mask and keeps both values as passed, so neither role nor content
         * is required.
         */
        constructor(seen: Int, role: String?, content: String?, marker: SerializationConstructorMarker?) : this(role, content)

        companion object {
            fun serializer(): KSerializer<Delta> = DeltaSerializer2

            // Writes role and then content at indices 0 and 1 as nullable elements, so null is a
            // legal output for either.
            fun write(value: Delta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), value.role)
                output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), value.content)
            }
        }
    }
}
