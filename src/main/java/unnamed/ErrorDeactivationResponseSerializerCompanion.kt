/*
 * Hands out ErrorDeactivationResponseSerializer for ErrorDeactivationResponse; the private
 * constructor blocks creating this class from outside.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ErrorDeactivationResponse
import kotlinx.serialization.KSerializer

class ErrorDeactivationResponseSerializerCompanion private constructor() {
public fun serializer(): KSerializer<ErrorDeactivationResponse> = ErrorDeactivationResponseSerializer
}
