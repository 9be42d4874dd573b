/*
 * Returns the single AzureMessageSerializer object as the serializer for
 * AzureOpenAiRequest.AzureMessage values.
 */
package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiRequest

import kotlinx.serialization.KSerializer

object AzureMessageCompanion {
    fun serializer(): KSerializer<AzureOpenAiRequest.AzureMessage> {
        return AzureMessageSerializer
    }
}
