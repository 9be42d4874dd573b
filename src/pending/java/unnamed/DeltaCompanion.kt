/*
 * The constructor is private, and serializer() returns DeltaSerializer2 as the serializer for
 * Delta.
 */
package unnamed

import com.alravia.common_ai.provider.impl.deepseek.http.StreamingDeepSeekEvent.Delta
import kotlinx.serialization.KSerializer

class DeltaCompanion private constructor() {  fun serializer(): KSerializer<Delta> {
        return DeltaSerializer2
}
}
