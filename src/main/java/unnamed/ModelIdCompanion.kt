/*
 * Exposes ModelIdSerializer as the kotlinx.serialization serializer for ModelId.
 */
package unnamed

import com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse.ModelId
import kotlinx.serialization.KSerializer

object ModelIdCompanion {
    fun serializer(): KSerializer<ModelId> = ModelIdSerializer
}
