/*
 * Hands out the shared AnthropicRequest serializer object through a serializer() accessor.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicRequest
import kotlinx.serialization.KSerializer

object AnthropicRequestCompanion {
  fun serializer(): KSerializer<AnthropicRequest> = AnthropicRequestSerializer
}
