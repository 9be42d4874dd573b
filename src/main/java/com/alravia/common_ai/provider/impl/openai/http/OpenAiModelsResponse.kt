package com.alravia.common_ai.provider.impl.openai.http

import kotlinx.serialization.Serializable

/**
 * Only each model's id is mapped from the response's data array.
 */
@Serializable
data class OpenAiModelsResponse(
    val data: List<ModelId>
) {
    @Serializable
    data class ModelId(val id: String)
}
