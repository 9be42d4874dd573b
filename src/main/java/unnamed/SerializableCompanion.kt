package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.SuccessAppAuthResponse
import kotlinx.serialization.KSerializer

/**
 * Object that hosts serialization adapter.
 */
object SerializableCompanion {

    /** Returns the serializer of [SuccessAppAuthResponse]. */
    fun serializer(): KSerializer<SuccessAppAuthResponse> = SuccessAppAuthResponseSerializer
}
