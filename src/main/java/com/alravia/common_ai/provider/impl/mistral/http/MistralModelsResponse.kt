package com.alravia.common_ai.provider.impl.mistral.http

import kotlinx.serialization.Serializable

/**
 * Every field is required, so a model entry missing any key fails decoding.
 */
@Serializable
data class MistralModelsResponse(
    val data: List<MistralModel>
    ) {
    @Serializable
    data class MistralModel(
        val id: String,
        val created: Long,
        val `object`: String,
        val owned_by: String
    )
}
