package com.alravia.common_ai.provider.impl.anthropic.http

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so an event of any type decodes even without delta or usage.
 */
@Serializable
internal data class AnthropicEvent(
    val type: String? = null,
    val delta: Delta? = null,
    val usage: ClaudeUsage? = null,
) {
    @Serializable
    data class Delta(
        val text: String? = null,
    )

    /**
     * Property names are the JSON keys. The four token counts have no defaults, so usage missing
     * any of them fails to decode.
     */
    @Serializable
    data class ClaudeUsage(
        val cache_creation: CacheCreation? = null,

        val cache_creation_input_tokens: Long,

        val cache_read_input_tokens: Long,

        val inference_geo: String? = null,

        val input_tokens: Long,

        val output_tokens: Long,

        val server_tool_use: ServerToolUse? = null,

        val service_tier: String? = null,

        val speed: String? = null,
    ) {
        @Serializable
        data class CacheCreation(
            val ephemeral_1h_input_tokens: Long,

            val ephemeral_5m_input_tokens: Long,
        )

        @Serializable
        data class ServerToolUse(
            val web_fetch_requests: Long,

            val web_search_requests: Long,
        )
    }
}
