/*
 * Exposes DbsChatStreamRequestSerializer as the serializer for DbsChatStreamRequest.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest
import kotlinx.serialization.KSerializer

object Companion {
    fun serializer(): KSerializer<DbsChatStreamRequest> {
        return DbsChatStreamRequestSerializer
    }
}
