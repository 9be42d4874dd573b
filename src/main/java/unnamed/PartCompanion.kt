/*
 * Hands out the shared PartSerializer object as the KSerializer for GeminiRequest.Content.Part.
 */
package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest
import kotlinx.serialization.KSerializer

public object PartCompanion {
  public fun serializer(): KSerializer<GeminiRequest.Content.Part> {
    return PartSerializer
  }
}
