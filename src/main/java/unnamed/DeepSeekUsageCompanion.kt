/*
 * Returns the shared DeepSeekUsage serializer object from serializer().
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.DeepSeekUsage
import kotlinx.serialization.KSerializer

public object DeepSeekUsageCompanion {
    public fun serializer(): KSerializer<DeepSeekUsage> = DeepSeekUsageSerializer
}
