package com.alravia.common_ai.provider.impl.mistral.http

import kotlinx.serialization.Serializable

/**
 * Every field is required and serialized under its own property name.
 */
@Serializable
data class MistralRequest(
    val model: String,
    val stream: Boolean,
    val messages: List<MistralMessage>
    ) {

    @Serializable
    data class MistralMessage(val role: String, val content : String)

}
