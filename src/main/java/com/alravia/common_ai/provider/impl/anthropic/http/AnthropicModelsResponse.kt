/*
 * Wraps a list under data whose entries each carry a single id string. Both classes expose a fixed
 * serializer object through their companion serializer().
 */
package com.alravia.common_ai.provider.impl.anthropic.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import unnamed.AnthropicModelIdSerializer
import unnamed.AnthropicModelsResponseSerializer

@Serializable
data class AnthropicModelsResponse(
    val data: List<ModelId>
) {
    companion object {
        fun serializer(): KSerializer<AnthropicModelsResponse> = AnthropicModelsResponseSerializer
    }

    /**
     * The id is required, so an entry cannot be built without one.
     */
    @Serializable
    data class ModelId(val id: String) {
        companion object {
            fun serializer(): KSerializer<ModelId> = AnthropicModelIdSerializer
        }
    }
}
