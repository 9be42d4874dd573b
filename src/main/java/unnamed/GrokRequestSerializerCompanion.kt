/*
 * Makes GrokRequestSerializer the serializer() of GrokRequest's companion object.
 */
package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokRequest
import kotlinx.serialization.KSerializer

public fun GrokRequest.Companion.serializer(): KSerializer<GrokRequest> = GrokRequestSerializer
