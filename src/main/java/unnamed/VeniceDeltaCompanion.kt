/*
 * Exposes serializer() returning the shared VeniceDeltaSerializer singleton object as a
 * KSerializer<VeniceDelta>.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceDelta
import kotlinx.serialization.KSerializer

public object VeniceDeltaCompanion {
    public fun serializer(): KSerializer<VeniceDelta> {
        return VeniceDeltaSerializer
    }
}
