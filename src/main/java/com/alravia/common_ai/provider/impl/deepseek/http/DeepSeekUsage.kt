package com.alravia.common_ai.provider.impl.deepseek.http

import kotlinx.serialization.Serializable

/**
 * The cache hit and miss counts are required; only prompt_tokens_details may be absent.
 */
@Serializable
data class DeepSeekUsage(
    val prompt_tokens: Long,
    val completion_tokens: Long,
    val total_tokens: Long,
    val prompt_cache_hit_tokens: Long,
    val prompt_cache_miss_tokens: Long,
    val prompt_tokens_details: PromptTokensDetails? = null
) {
    @Serializable
    data class PromptTokensDetails(
        val cached_tokens: Long
    )
}
