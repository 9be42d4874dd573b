package com.alravia.common_ai.provider.impl.deepseek.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import unnamed.DeepseekMessageSerializer
import unnamed.DeepseekRequestSerializer

/**
 * DeepSeek's chat-completions request body; every element is required.
 */
@Serializable
data class DeepseekRequest(
    val model: String,
    val stream: Boolean,
    val messages: List<DeepseekMessage>
) {
    companion object {
        fun serializer(): KSerializer<DeepseekRequest> = DeepseekRequestSerializer
    }

    @Serializable
    data class DeepseekMessage(val role: String, val content: String) {
        companion object {
            fun serializer(): KSerializer<DeepseekMessage> = DeepseekMessageSerializer
        }
    }
}
