package com.alravia.common_ai.provider.impl.gemini.http

import kotlinx.serialization.Serializable

/**
 * Property names become the JSON keys, so renaming any field changes the request body.
 */
@Serializable
internal data class GeminiRequest(
    val contents: List<Content>,
    val generationConfig: GenerationConfig?
) {
    @Serializable
    data class Content(
        val role: String,
        val parts: List<Part>
    ) {
        @Serializable
        data class Part(
            val text: String
        )
    }

    @Serializable
    data class GenerationConfig(
        val temperature: Double?,
        val maxOutputTokens: Int?,
        val thinkingConfig: ThinkingConfig? = null
    ) {
        @Serializable
        data class ThinkingConfig(
            val thinkingBudget: Int
        )
    }
}
