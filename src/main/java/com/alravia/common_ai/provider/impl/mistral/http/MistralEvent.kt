package com.alravia.common_ai.provider.impl.mistral.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Choices and usage default to null, so events lacking either still decode; id and model are
 * required.
 */
@Serializable
data class MistralEvent(
    val id: String,
    val model: String,
    val choices: List<Choice>? = null,
    val usage: Usage? = null
) {

    @Serializable
    data class Choice(val index: Int, val delta: Delta?=null) {
        @Serializable
        data class Delta(val content: String?=null)
    }

    /**
     * No field here has a default, so a usage object without prompt_tokens_details fails to
     * decode.
     */
    @Serializable
    data class Usage(
        @SerialName("prompt_tokens") val prompt_tokens: Long,
        @SerialName("total_tokens") val total_tokens: Long,
        @SerialName("completion_tokens") val completion_tokens: Long,
        @SerialName("prompt_tokens_details") val prompt_tokens_details: PromptTokensDetails
    ) {
            @Serializable
            data class PromptTokensDetails(
                @SerialName("cached_tokens") val cached_tokens: Long
            )
    }
}
