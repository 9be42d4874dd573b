/*
 * Returns the shared DeepSeekEvent serializer object from serializer().
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekEvent
import kotlinx.serialization.KSerializer

public object DeepSeekEventCompanion {
    public fun serializer(): KSerializer<DeepSeekEvent> = DeepSeekEventSerializer
}
