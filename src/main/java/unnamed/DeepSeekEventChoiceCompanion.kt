/*
 * Returns the shared Choice serializer object whenever callers ask for serializer().
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekEvent.Choice
import kotlinx.serialization.KSerializer

public object DeepSeekEventChoiceCompanion {
    public fun serializer(): KSerializer<Choice> = DeepSeekEventChoiceSerializer
}
