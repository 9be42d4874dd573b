/*
 * Returns the shared Message serializer object whenever callers ask for serializer().
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekEvent.Message
import kotlinx.serialization.KSerializer

public object DeepSeekEventMessageCompanion {
    public fun serializer(): KSerializer<Message> = DeepSeekEventMessageSerializer
}
