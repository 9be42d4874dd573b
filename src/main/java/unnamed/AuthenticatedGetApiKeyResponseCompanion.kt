/*
 * Gives callers the AuthenticatedGetApiKeyResponse serializer by returning the
 * AuthenticatedGetApiKeyResponseSerializer singleton, so every lookup shares one instance.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.poll.AuthenticatedGetApiKeyResponse
import kotlinx.serialization.KSerializer

public object AuthenticatedGetApiKeyResponseCompanion {
    public fun serializer(): KSerializer<AuthenticatedGetApiKeyResponse> = AuthenticatedGetApiKeyResponseSerializer
}
