package com.alravia.common_ai.provider.impl.ollama.http

import kotlinx.serialization.Serializable

/**
 * The null-defaulted think and options are left out of the JSON unless the encoder sets
 * encodeDefaults.
 */
@Serializable
data class OllamaChatRequest(
    val model: String,
    val messages: List<OllamaChatMessage>,
    val stream: Boolean,
    val think: Boolean? = null,
    val options: OllamaOptions? = null
    ) {

    @Serializable
    data class OllamaOptions(val temperature: Double? = null)
}
