/*
 * Hands out the shared TextContentSerializer object as the serializer for TextContent.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest.InputItem.TextContent
import kotlinx.serialization.KSerializer

object TextContentCompanion {
    fun serializer(): KSerializer<TextContent> = TextContentSerializer
}
