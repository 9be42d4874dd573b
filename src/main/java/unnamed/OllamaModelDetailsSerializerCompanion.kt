/*
 * Hands out the internal OllamaModelDetailsSerializer object as the public KSerializer for
 * OllamaModelsResponse.ModelDetails.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaModelsResponse
import kotlinx.serialization.KSerializer

public object OllamaModelDetailsSerializerCompanion {
     fun serializer(): KSerializer<OllamaModelsResponse.ModelDetails> = OllamaModelDetailsSerializer

}
