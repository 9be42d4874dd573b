/*
 * Describes a Mistral chat request made of a model name, a streaming flag and an ordered list of
 * role and content messages. Each serializer() returns an imported serializer object.
 * MistralMessage also carries the constructor and write routine that a serializer calls to decode
 * and encode one message.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.mistral.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.MistralMessageCompanion
import unnamed.MistralMessageSerializer
import unnamed.MistralRequestSerializer

@Serializable
data class MistralRequest(
    val model: String,
    val stream: Boolean,
    val messages: List<MistralMessage>
    ) {
    companion object {
        fun serializer(): KSerializer<MistralRequest> = MistralRequestSerializer
    }

    @Serializable
    data class MistralMessage(val role: String, val content : String) {
        /**
         * seen0 is a bit mask of decoded fields, with bit 0 for role and bit 1 for content, and
         * both are required; seen0 = 1 gives 1 and 3 = 1, not 3, so a missing-field error is
         * thrown before the !! checks run.
         */
        constructor(seen0: Int, role: String?, content: String?, marker: SerializationConstructorMarker?) : this(
            role.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, MistralMessageSerializer.descriptor) }!!,
            content!!)

        companion object {
            fun serializer(): KSerializer<MistralMessage> = MistralMessageCompanion.serializer()

            // Writes role then content at indices 0 and 1 with no default check, so both always
            // appear in the output.
            fun write(self: MistralMessage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.role)
                output.encodeStringElement(serialDesc, 1, self.content)
            }
        }
    }

}
