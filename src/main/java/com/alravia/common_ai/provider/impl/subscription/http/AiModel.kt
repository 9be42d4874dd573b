package com.alravia.common_ai.provider.impl.subscription.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import unnamed.AiModelCompanion

/**
 * A model the subscription service offers: its API id, shown name and provider.
 */
@Serializable
data class AiModel(
    val apiId: String,
    val displayName: String,
    val providerId: String
) {
    companion object {
        fun serializer(): KSerializer<AiModel> = AiModelCompanion.serializer()
    }
}
