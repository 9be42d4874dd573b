/*
 * Hands out the single VeniceMessageSerializer object as the serializer for VeniceMessage.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest.VeniceMessage

object VeniceMessageCompanion {
    fun `serializer`(): kotlinx.serialization.KSerializer<VeniceMessage> {
        return VeniceMessageSerializer
    }

}
