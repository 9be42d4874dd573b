package com.alravia.common_ai.provider.impl.openai.http

import kotlinx.serialization.Serializable

/**
 * Only type is required; snake_case property names match the JSON keys directly.
 */
@Serializable
data class OpenAiStreamingEvent(
    val type: String,
    val delta: String? = null,
    val response: OpenAiResponse? = null
) {
    @Serializable
    data class OpenAiResponse(
        val usage: OpenAiUsage? = null
    ) {
        /**
         * The three token counts have no defaults, so usage missing one fails to decode, while
         * absent detail objects decode as zero.
         */
        @Serializable
        data class OpenAiUsage(
            val input_tokens: Long,
            val input_tokens_details: InputTokensDetails = InputTokensDetails(),
            val output_tokens: Long,
            val output_tokens_details: OutputTokensDetails = OutputTokensDetails(),
            val total_tokens: Long
        )

        @Serializable
        data class InputTokensDetails(
            val cached_tokens: Long = 0
        )

        @Serializable
        data class OutputTokensDetails(
            val reasoning_tokens: Long = 0
        )
    }
}
