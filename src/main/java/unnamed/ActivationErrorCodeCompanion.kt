/*
 * Returns the value of ActivationErrorCode's cached serializer delegate, typed as a serializer of
 * an unknown type.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationErrorCode

import kotlinx.serialization.KSerializer

object ActivationErrorCodeCompanion {
    fun serializer(): KSerializer<*> = ActivationErrorCode.cachedSerializerDelegate().value
}
