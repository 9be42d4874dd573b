@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.deepseek.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import unnamed.DeltaSerializer2
import unnamed.StreamingDeepSeekChoiceSerializer
import unnamed.StreamingDeepSeekEventSerializer

/**
 * One streamed chunk of DeepSeek's chat completions: like DeepSeekEvent, with a delta where the
 * whole answer has its message. Only usage may be absent.
 */
@Serializable
data class StreamingDeepSeekEvent(
    val id: String,
    val created: Long,
    val model: String,
    val choices: List<Choice>,
    val usage: DeepSeekUsage? = null
) {
    companion object {
        fun serializer(): KSerializer<StreamingDeepSeekEvent> = StreamingDeepSeekEventSerializer
    }

    @Serializable
    data class Choice(
        val index: Int,
        val delta: Delta,
        @SerialName("finish_reason") val finishReason: String? = null
    ) {
        companion object {
            fun serializer(): KSerializer<Choice> = StreamingDeepSeekChoiceSerializer
        }
    }

    @Serializable
    data class Delta(
        val role: String? = null,
        val content: String? = null
    ) {
        constructor(seen0: Int, role: String?, content: String?, marker: SerializationConstructorMarker?) : this(role, content)

        companion object {
            fun serializer(): KSerializer<Delta> = DeltaSerializer2

            fun write(self: Delta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.role != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.role)
                if (output.shouldEncodeElementDefault(serialDesc, 1) || self.content != null)
                    output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), self.content)
            }
        }
    }
}
