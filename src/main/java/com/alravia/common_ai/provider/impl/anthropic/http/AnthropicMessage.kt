package com.alravia.common_ai.provider.impl.anthropic.http

import kotlinx.serialization.Serializable

/**
 * Both fields have no defaults, so each must be present when decoding.
 */
@Serializable
internal data class AnthropicMessage(
    val role: String,
    val content: String
)
