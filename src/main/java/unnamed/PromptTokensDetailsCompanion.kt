/*
 * Exposes PromptTokensDetailsSerializer through serializer(), and its private constructor blocks
 * outside instances.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekUsage.PromptTokensDetails
import kotlinx.serialization.KSerializer

class PromptTokensDetailsCompanion private constructor() {
    fun serializer(): KSerializer<PromptTokensDetails> = PromptTokensDetailsSerializer
}
