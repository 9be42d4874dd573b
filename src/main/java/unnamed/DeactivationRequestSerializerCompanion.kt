/*
 * Hands out DeactivationRequestSerializer for DeactivationRequest; the private constructor blocks
 * creating this class from outside.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.DeactivationRequest
import kotlinx.serialization.KSerializer

class DeactivationRequestSerializerCompanion private constructor() {
public fun serializer(): KSerializer<DeactivationRequest> = DeactivationRequestSerializer
}
