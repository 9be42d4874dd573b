package com.alravia.common_ai.provider.impl.grok.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized as the request body; reasoning_effort defaults to null, so callers may leave it out.
 */
@Serializable
data class GrokRequest (
    val model: String,
    val stream: Boolean,
    @SerialName("stream_options") val stream_options: GrokStreamOptions,
    val messages: List<GrokMessage>,
    @SerialName("reasoning_effort") val reasoning_effort: String? = null
){
    @Serializable
    data class GrokStreamOptions (

        @SerialName("include_usage")
        val include_usage: Boolean

    )

    @Serializable
    data class GrokMessage (
        val role: String,
        val content: String
    )
}
