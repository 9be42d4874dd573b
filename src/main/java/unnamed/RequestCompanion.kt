/*
 * Hands out the shared RequestSerializer2 object as GeminiRequest's KSerializer.
 */
package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest
import kotlinx.serialization.KSerializer

public object RequestCompanion {
  public fun serializer(): KSerializer<GeminiRequest> {
    return RequestSerializer2
  }
}
