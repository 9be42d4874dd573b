/*
 * Returns the single StreamOptionsSerializer object as the serializer for
 * AzureOpenAiRequest.AzureOpenAiStreamOptions values.
 */
package unnamed

import com.alravia.common_ai.provider.impl.azure.openai.http.AzureOpenAiRequest

import kotlinx.serialization.KSerializer

object StreamOptionsCompanion {
    fun serializer(): KSerializer<AzureOpenAiRequest.AzureOpenAiStreamOptions> {
        return StreamOptionsSerializer
    }
}
