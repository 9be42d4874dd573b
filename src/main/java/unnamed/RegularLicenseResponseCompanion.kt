/*
 * Returns RegularLicenseSerializer as the serializer for RegularLicenseResponse, so every caller
 * shares that single object.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.RegularLicenseResponse
import kotlinx.serialization.KSerializer

object RegularLicenseResponseCompanion {
    fun serializer(): KSerializer<RegularLicenseResponse> = RegularLicenseSerializer
}
