/*
 * Hands out ErrorActivationResponseSerializer for ErrorActivationResponse; the private constructor
 * blocks creating this class from outside.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ErrorActivationResponse
import kotlinx.serialization.KSerializer

class ErrorActivationResponseSerializerCompanion private constructor() {
public fun serializer(): KSerializer<ErrorActivationResponse> = ErrorActivationResponseSerializer
}
