/*
 * Makes GrokModelSerializer the serializer() of GrokModel's companion object.
 */
package unnamed

import com.alravia.common_ai.provider.impl.grok.http.GrokModelsResponse.GrokModel
import kotlinx.serialization.KSerializer

public fun GrokModel.Companion.serializer(): KSerializer<GrokModel> = GrokModelSerializer
