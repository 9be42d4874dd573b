/*
 * Describes the outgoing chat-completions body: a model, its messages, a stream flag, and optional
 * stream options and temperature. Each type's companion hands out its serializer object. The
 * deserializing constructors of VeniceMessage and VeniceStreamOptions test a seen bit mask and
 * throw a missing-field exception before any object is built when a required field was absent.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.venice.http

import unnamed.VeniceStreamOptionsCompanion
import unnamed.VeniceMessageCompanion
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.VeniceMessageSerializer
import unnamed.VeniceRequestSerializer
import unnamed.VeniceStreamOptionsSerializer

/**
 * The chat-completions request of Venice AI.
 */
data class VeniceRequest(
    val model: String,
    val messages: List<VeniceMessage>,
    val stream: Boolean,
    val streamOptions: VeniceStreamOptions? = null,
    val temperature: Double? = null,
) {
    companion object {
        fun serializer(): KSerializer<VeniceRequest> = VeniceRequestSerializer
    }

    data class VeniceMessage(val role: String, val content: String) {
        /**
         * Bits 0 and 1 of seen stand for role and content. With seen = 1 (role only), 1 and 3
         * gives 1, not 3, so the exception is thrown inside also, before the !! casts on the
         * nullable arguments are reached.
         */
        constructor(seen: Int, role: String?, content: String?, marker: SerializationConstructorMarker?) :
            this(role.also { if (seen and 3 != 3) throwMissingFieldException(seen, 3, VeniceMessageSerializer.descriptor) }!!, content!!)

        companion object {
            fun serializer(): KSerializer<VeniceMessage> = VeniceMessageCompanion.serializer()
        }
    }

    data class VeniceStreamOptions(val includeUsage: Boolean) {
        /**
         * Bit 0 marks includeUsage. The primitive parameter cannot be null to show that it is
         * absent, so the mask alone decides, and seen = 0 throws.
         */
        constructor(seen: Int, includeUsage: Boolean, marker: SerializationConstructorMarker?) :
            this(includeUsage.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, VeniceStreamOptionsSerializer.descriptor) })

        companion object {
            fun serializer(): KSerializer<VeniceStreamOptions> = VeniceStreamOptionsCompanion.serializer()
        }
    }
}
