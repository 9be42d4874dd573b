package com.alravia.common_ai.provider.impl.anthropic.http

import kotlinx.serialization.Serializable

/**
 * Only model ids are read. data must be present but may be empty.
 */
@Serializable
internal data class AnthropicModelsResponse(
    val data: List<ModelId>
) {
    @Serializable
    data class ModelId(val id: String)
}
