package com.alravia.common_ai.provider.impl.azure.openai.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so a streamed chunk missing any of them still decodes.
 */
@Serializable
data class AzureOpenAiEvent(
    val id: String? = null,
    val objectType: String? = null,
    val created: Long? = null,
    val choices: List<Choice>? = null,
    val usage: Usage? = null
) {

    @Serializable
    data class Choice(
        val delta: Delta? = null
    )

    @Serializable
    data class Delta(
        val content: String? = null
    )

    /**
     * The three counts have no defaults; a usage object missing one fails to decode.
     */
    @Serializable
    data class Usage(
        @SerialName("prompt_tokens")
        val prompt_tokens: Long,
        @SerialName("completion_tokens")
        val completion_tokens: Long,
        @SerialName("total_tokens")
        val total_tokens: Long,
        @SerialName("prompt_tokens_details")
        val prompt_tokens_details: PromptTokensDetails = PromptTokensDetails()
    ) {

        @Serializable
        data class PromptTokensDetails(
            @SerialName("cached_tokens")
            val cached_tokens: Long = 0L
        )
    }
}
