/*
 * Hands out the single InputItemSerializer object as the serializer for InputItem.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest.InputItem

object InputItemCompanion {
    fun `serializer`() : kotlinx.serialization.KSerializer<InputItem> {
        return InputItemSerializer
    }

}
