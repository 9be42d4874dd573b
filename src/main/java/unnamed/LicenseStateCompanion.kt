/*
 * Returns the LicenseState serializer by forcing its lazy holder, so the serializer is created on
 * first request.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.LicenseState
import kotlinx.serialization.KSerializer

public object LicenseStateCompanion {
    public fun serializer(): KSerializer<*> = LicenseState.getSerializerLazy().value as KSerializer<*>
}
