package com.alravia.common_ai.provider.impl.ollama.http

import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so each key must be present when decoded.
 */
@Serializable
data class OllamaChatMessage(
    val role: String,
    val content: String
)
