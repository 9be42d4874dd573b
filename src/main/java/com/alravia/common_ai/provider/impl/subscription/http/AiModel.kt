package com.alravia.common_ai.provider.impl.subscription.http

import kotlinx.serialization.KSerializer
import unnamed.AiModelSerializer

/**
 * One model the subscription offers (`/ai/v1/models`).
 */
data class AiModel(val apiId: String, val displayName: String, val providerId: String) {
    companion object {
        fun serializer(): KSerializer<AiModel> = AiModelSerializer
    }
}
