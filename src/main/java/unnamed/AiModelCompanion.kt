/*
 * Exposes AiModelSerializer as the serializer for AiModel.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.AiModel

import kotlinx.serialization.KSerializer

object AiModelCompanion {
    fun serializer(): KSerializer<AiModel> = AiModelSerializer
}
