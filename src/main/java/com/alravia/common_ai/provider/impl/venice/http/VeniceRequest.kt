@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.venice.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.VeniceMessageCompanion
import unnamed.VeniceMessageSerializer
import unnamed.VeniceRequestSerializer
import unnamed.VeniceStreamOptionsCompanion
import unnamed.VeniceStreamOptionsSerializer

/**
 * Venice's chat-completions request body.
 */
@Serializable
data class VeniceRequest(
    val model: String,
    val messages: List<VeniceMessage>,
    val stream: Boolean,
    @SerialName("stream_options") val streamOptions: VeniceStreamOptions,
    val temperature: Double? = null
) {
    companion object {
        fun serializer(): KSerializer<VeniceRequest> = VeniceRequestSerializer
    }

    @Serializable
    data class VeniceMessage(
        val role: String,
        val content: String
    ) {
        constructor(seen0: Int, role: String?, content: String?, marker: SerializationConstructorMarker?) : this(
            role.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, VeniceMessageSerializer.descriptor) }!!,
            content!!)

        companion object {
            fun serializer(): KSerializer<VeniceMessage> = VeniceMessageCompanion.serializer()
        }
    }

    @Serializable
    data class VeniceStreamOptions(
        @SerialName("include_usage") val includeUsage: Boolean
    ) {
        constructor(seen0: Int, includeUsage: Boolean, marker: SerializationConstructorMarker?) : this(
            includeUsage.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, VeniceStreamOptionsSerializer.descriptor) })

        companion object {
            fun serializer(): KSerializer<VeniceStreamOptions> = VeniceStreamOptionsCompanion.serializer()
        }
    }
}
