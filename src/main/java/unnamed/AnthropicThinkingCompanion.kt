/*
 * Exposes the shared AnthropicThinking serializer object through a serializer() accessor for
 * callers.
 */
package unnamed

import com.alravia.common_ai.provider.impl.anthropic.http.AnthropicRequest.AnthropicThinking
import kotlinx.serialization.KSerializer

object AnthropicThinkingCompanion {
  fun serializer(): KSerializer<AnthropicThinking> = AnthropicThinkingSerializer
}
