/*
 * Returns FloatingLicenseSerializer as the serializer for FloatingLicenseResponse, so every caller
 * shares that single object.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange.FloatingLicenseResponse
import kotlinx.serialization.KSerializer

object FloatingLicenseResponseCompanion {
    fun serializer(): KSerializer<FloatingLicenseResponse> = FloatingLicenseSerializer
}
