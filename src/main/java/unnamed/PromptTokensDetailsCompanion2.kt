/*
 * Returns the single PromptTokensDetailsSerializer2 object as the serializer for
 * AzureOpenAiEvent.Usage.PromptTokensDetails values.
 */
package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent

import kotlinx.serialization.KSerializer

object PromptTokensDetailsCompanion2 {
    fun serializer(): KSerializer<AzureOpenAiEvent.Usage.PromptTokensDetails> {
        return PromptTokensDetailsSerializer2
    }
}
