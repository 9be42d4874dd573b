/*
 * Supplies the ErrorAppAuthResponse serializer by returning the shared
 * ErrorAppAuthResponseSerializer singleton.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.ErrorAppAuthResponse
import kotlinx.serialization.KSerializer

public object ErrorAppAuthResponseCompanion {
    public fun serializer(): KSerializer<ErrorAppAuthResponse> = ErrorAppAuthResponseSerializer
}
