/*
 * Hands out the shared ErrorSerializer object as the serializer for Error.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsStreamEvent.Error
import kotlinx.serialization.KSerializer

object ErrorCompanion {
    fun serializer(): KSerializer<Error> = ErrorSerializer
}
