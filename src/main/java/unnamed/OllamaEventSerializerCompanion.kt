/*
 * Hands out the internal OllamaEventSerializer object as the public KSerializer for OllamaEvent.
 */
package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaEvent
import kotlinx.serialization.KSerializer

public object OllamaEventSerializerCompanion {
     fun serializer(): KSerializer<OllamaEvent> = OllamaEventSerializer

}
