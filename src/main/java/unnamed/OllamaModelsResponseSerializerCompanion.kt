/*
 * Hands out the internal OllamaModelsResponseSerializer object as the public KSerializer for
 * OllamaModelsResponse.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaModelsResponse
import kotlinx.serialization.KSerializer

public object OllamaModelsResponseSerializerCompanion {
     fun serializer(): KSerializer<OllamaModelsResponse> = OllamaModelsResponseSerializer

}
