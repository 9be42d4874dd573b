/*
 * Hands out the shared ContentSerializer object as the KSerializer for GeminiRequest.Content.
 */
package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest
import kotlinx.serialization.KSerializer

public object ContentCompanion {
  public fun serializer(): KSerializer<GeminiRequest.Content> {
    return ContentSerializer
  }
}
