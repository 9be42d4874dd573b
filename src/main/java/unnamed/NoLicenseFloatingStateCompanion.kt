/*
 * Supplies the NoLicenseFloatingState serializer by returning the shared
 * NoLicenseFloatingStateSerializer singleton.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingState
import kotlinx.serialization.KSerializer

public object NoLicenseFloatingStateCompanion {
    public fun serializer(): KSerializer<NoLicenseFloatingState> = NoLicenseFloatingStateSerializer
}
