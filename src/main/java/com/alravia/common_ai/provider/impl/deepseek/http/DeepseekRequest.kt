/*
 * Holds the model, the stream flag and the chat messages in order, each message a role and its
 * text, and leaves serialization to the named serializers.
 */
package com.alravia.common_ai.provider.impl.deepseek.http

import kotlinx.serialization.KSerializer
import unnamed.DeepseekMessageSerializer
import unnamed.DeepseekRequestSerializer

/**
 * DeepSeek's chat-completions request.
 */
data class DeepseekRequest(val model: String, val stream: Boolean, val messages: List<DeepseekMessage>) {
    companion object {
        fun serializer(): KSerializer<DeepseekRequest> = DeepseekRequestSerializer
    }

    data class DeepseekMessage(val role: String, val content: String) {
        companion object {
            fun serializer(): KSerializer<DeepseekMessage> = DeepseekMessageSerializer
        }
    }
}
