package com.alravia.common_ai.provider.impl.venice.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import unnamed.VeniceModelSerializer
import unnamed.VeniceModelsResponseSerializer

/**
 * Venice's model list; only each model's id is read.
 */
@Serializable
data class VeniceModelsResponse(
    val data: List<VeniceModel>
) {
    companion object {
        fun serializer(): KSerializer<VeniceModelsResponse> = VeniceModelsResponseSerializer
    }

    @Serializable
    data class VeniceModel(val id: String) {
        companion object {
            fun serializer(): KSerializer<VeniceModel> = VeniceModelSerializer
        }
    }
}
