/*
 * Hands out the shared StreamDeltaSerializer object as the serializer for Delta.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsStreamEvent.Delta
import kotlinx.serialization.KSerializer

object StreamDeltaCompanion {
    fun serializer(): KSerializer<Delta> = StreamDeltaSerializer
}
