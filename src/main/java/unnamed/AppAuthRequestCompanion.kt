/*
 * Exposes the kotlinx serializer for AppAuthRequest by returning the shared
 * AppAuthRequestSerializer singleton.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.AppAuthRequest
import kotlinx.serialization.KSerializer

public object AppAuthRequestCompanion {
    public fun serializer(): KSerializer<AppAuthRequest> = AppAuthRequestSerializer
}
