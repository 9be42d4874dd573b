/*
 * Supplies Role's serializer by reading the Lazy from Role.lazySerializer, which resolves on first
 * access, and casting it to KSerializer of Role.
 */
package unnamed

import com.alravia.common_ai.provider.impl.subscription.http.DbsChatStreamRequest.InputItem.Role
import kotlinx.serialization.KSerializer

object InputItemRoleCompanion {
    fun `serializer`() : kotlinx.serialization.KSerializer<Role> {
        return roleSerializer()
    }

    private fun roleSerializer(): KSerializer<Role> {
        return Role.lazySerializer().value as KSerializer<Role>
    }

}
