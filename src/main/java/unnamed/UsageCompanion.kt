/*
 * Returns the single UsageSerializer object as the serializer for AzureOpenAiEvent.Usage values.
 */
package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiEvent

import kotlinx.serialization.KSerializer

object UsageCompanion {
    fun serializer(): KSerializer<AzureOpenAiEvent.Usage> {
        return UsageSerializer
    }
}
