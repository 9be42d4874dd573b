/*
 * Hands out the single VeniceStreamOptionsSerializer object as the serializer for
 * VeniceStreamOptions.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceRequest.VeniceStreamOptions

object VeniceStreamOptionsCompanion {
    fun `serializer`() : kotlinx.serialization.KSerializer<VeniceStreamOptions> {
        return VeniceStreamOptionsSerializer
    }

}
