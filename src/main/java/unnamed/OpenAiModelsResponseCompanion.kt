/*
 * Exposes OpenAiModelsResponseSerializer as the kotlinx.serialization serializer for
 * OpenAiModelsResponse.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse
import kotlinx.serialization.KSerializer

object OpenAiModelsResponseCompanion {
    fun serializer(): KSerializer<OpenAiModelsResponse> = OpenAiModelsResponseSerializer
}
