/*
 * Returns the DeactivationErrorCode serializer by reading the value of that type's companion
 * lazySerializer; the public serializer() only delegates to the private errorCodeSerializer.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.DeactivationErrorCode
import kotlinx.serialization.KSerializer

class DeactivationErrorCodeSerializerCompanion private constructor() {
public fun serializer(): KSerializer<DeactivationErrorCode> = errorCodeSerializer()
private fun errorCodeSerializer(): KSerializer<DeactivationErrorCode> = DeactivationErrorCode.Companion.lazySerializer.value
}
