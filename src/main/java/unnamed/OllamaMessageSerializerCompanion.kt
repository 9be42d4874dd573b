/*
 * Hands out the internal OllamaMessageSerializer object as the public KSerializer for
 * OllamaEvent.OllamaMessage.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaEvent
import kotlinx.serialization.KSerializer

public object OllamaMessageSerializerCompanion {
     fun serializer(): KSerializer<OllamaEvent.OllamaMessage> = OllamaMessageSerializer

}
