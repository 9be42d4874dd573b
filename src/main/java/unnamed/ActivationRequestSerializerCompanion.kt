/*
 * Hands out ActivationRequestSerializer for ActivationRequest; the private constructor blocks
 * creating this class from outside.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationRequest
import kotlinx.serialization.KSerializer

class ActivationRequestSerializerCompanion private constructor() {
public fun serializer(): KSerializer<ActivationRequest> = ActivationRequestSerializer
}
