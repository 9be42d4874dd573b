package com.alravia.common_ai.provider.impl.azure.openai.http

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys verbatim, so keep the snake_case spelling.
 */
@Serializable
data class AzureOpenAiRequest(
    val stream: Boolean,
    val stream_options: AzureOpenAiStreamOptions,
    val messages: List<AzureMessage>
) {
    @Serializable
    data class AzureOpenAiStreamOptions(
        val include_usage: Boolean
    )

    @Serializable
    data class AzureMessage(
        val role: String,
        val content: String
    )
}
