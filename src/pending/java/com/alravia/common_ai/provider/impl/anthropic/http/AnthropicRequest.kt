package com.alravia.common_ai.provider.impl.anthropic.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * By kotlinx default, a null thinking is left out of the JSON unless encodeDefaults is set.
 */
@Serializable
data class AnthropicRequest(
    val model: String,
    val stream: Boolean,
    @SerialName("max_tokens")
    val max_tokens: Int,
    val messages: List<AnthropicMessage>,
    val thinking: AnthropicThinking? = null
) {

    @Serializable
    data class AnthropicThinking(
        val type: String,
        @SerialName("budget_tokens")
        val budget_tokens: Int? = null
    )
}
