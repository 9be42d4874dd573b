/*
 * Holds a model listing as a list of model entries, each with an id, a creation number, an object
 * string and an owner. Both serializer() functions return fixed imported serializer objects rather
 * than building a serializer.
 */
package com.alravia.common_ai.provider.impl.mistral.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import unnamed.MistralModelSerializer
import unnamed.MistralModelsResponseSerializer

@Serializable
data class MistralModelsResponse(
    val data: List<MistralModel>
    ) {
    companion object {
        fun serializer(): KSerializer<MistralModelsResponse> = MistralModelsResponseSerializer
    }

    @Serializable
    data class MistralModel(
        val id: String,
        val created: Long,
        val `object`: String,
        val ownedBy: String
    ) {
        companion object {
            fun serializer(): KSerializer<MistralModel> = MistralModelSerializer
        }
    }
}
