/*
 * Exposes serializer() returning the shared VeniceChoiceSerializer singleton, for code that needs
 * a KSerializer<VeniceChoice>.
 */
package unnamed

import com.alravia.common_ai.provider.impl.venice.http.VeniceEvent.VeniceChoice
import kotlinx.serialization.KSerializer

public object VeniceChoiceCompanion {
    public fun serializer(): KSerializer<VeniceChoice> {
        return VeniceChoiceSerializer
    }
}
