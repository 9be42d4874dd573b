/*
 * Exposes MistralMessageSerializer as the serializer for MistralRequest.MistralMessage.
 */
package unnamed

import com.alravia.common_ai.provider.impl.mistral.http.MistralRequest
import kotlinx.serialization.KSerializer

public object MistralMessageCompanion {
    public fun serializer(): KSerializer<MistralRequest.MistralMessage> = MistralMessageSerializer
}
