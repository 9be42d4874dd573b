/*
 * Holds one subscription model's API id, display name and provider id, serialized through
 * AiModelCompanion's serializer.
 */
package com.alravia.common_ai.provider.impl.subscription.http

import unnamed.AiModelCompanion
import kotlinx.serialization.KSerializer

/**
 * One model the subscription offers (`/ai/v1/models`).
 */
data class AiModel(val apiId: String, val displayName: String, val providerId: String) {
    companion object {
        fun serializer(): KSerializer<AiModel> = AiModelCompanion.serializer()
    }
}
