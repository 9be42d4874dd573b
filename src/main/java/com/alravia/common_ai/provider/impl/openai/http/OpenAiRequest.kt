package com.alravia.common_ai.provider.impl.openai.http

import kotlinx.serialization.Serializable

/**
 * Request DTOs for the OpenAI API.
 */
@Serializable
data class OpenAiRequest(
    val model: String,
    val stream: Boolean,
    val store: Boolean,
    val input: List<OpenAiMessage>,
    val temperature: Double? = null,
    val reasoning_effort: String? = null,
) {
    /**
     * Content is a list of typed parts rather than a single string, so one message can hold
     * several texts.
     */
    @Serializable
    data class OpenAiMessage(
        val role: String,
        val content: List<OpenAiContent>
    ) {
        @Serializable
        data class OpenAiContent(
            val type: String,
            val text: String
        )
    }
}
