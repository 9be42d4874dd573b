/*
 * Exposes OllamaOptionsSerializer as the KSerializer for OllamaOptions; the private constructor
 * prevents outside instantiation.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaChatRequest.OllamaOptions

import kotlinx.serialization.KSerializer

public class OllamaOptionsCompanion private constructor() {
    public fun serializer(): KSerializer<OllamaOptions> = OllamaOptionsSerializer
}
