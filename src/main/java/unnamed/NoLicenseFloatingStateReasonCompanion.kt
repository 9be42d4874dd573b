/*
 * Returns the NoLicenseFloatingStateReason serializer from its lazy holder, cast to a
 * star-projected KSerializer, building it on first request.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingStateReason
import kotlinx.serialization.KSerializer

public object NoLicenseFloatingStateReasonCompanion {
    public fun serializer(): KSerializer<*> = NoLicenseFloatingStateReason.getSerializerLazy().value as KSerializer<*>
}
