/*
 * Exposes DeepseekModelsResponseSerializer through serializer(), and its private constructor
 * blocks outside instances.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepseekModelsResponse
import kotlinx.serialization.KSerializer

class DeepseekModelsResponseCompanion private constructor() {
    fun serializer(): KSerializer<DeepseekModelsResponse> = DeepseekModelsResponseSerializer
}
