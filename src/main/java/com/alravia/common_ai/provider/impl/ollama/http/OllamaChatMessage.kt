/*
 * Holds one Ollama chat message, a role and its text, with the hooks a serializer uses: a masked
 * constructor for decoding and a write routine for encoding.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.ollama.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.OllamaChatMessageSerializer

@Serializable
data class OllamaChatMessage(
    val role: String,
    val content: String
) {
    /**
     * Both fields are required (mask 3); seen0 = 2, content only, fails the check and throws
     * before role!! is reached.
     */
    constructor(seen0: Int, role: String?, content: String?, marker: SerializationConstructorMarker?) : this(
        role.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, OllamaChatMessageSerializer.descriptor) }!!,
        content!!)

    companion object {
        fun serializer(): KSerializer<OllamaChatMessage> = OllamaChatMessageSerializer

        // Both elements are written unconditionally, in declaration order.
        fun `write$Self$common_ai`(self: OllamaChatMessage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.role)
            output.encodeStringElement(serialDesc, 1, self.content)
        }
    }
}
