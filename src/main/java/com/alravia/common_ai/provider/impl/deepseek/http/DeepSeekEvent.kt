package com.alravia.common_ai.provider.impl.deepseek.http

import kotlinx.serialization.Serializable

/**
 * Only usage may be absent; any other missing field fails decoding.
 */
@Serializable
data class DeepSeekEvent(
    val id: String,
    val created: Long,
    val model: String,
    val choices: List<Choice>,
    val usage: DeepSeekUsage? = null
) {
    @Serializable
    data class Choice(
        val index: Int,
        val message: Message,
        val finish_reason: String
    )

    @Serializable
    data class Message(
        val role: String,
        val content: String
    )
}
