/*
 * Holds one chat message as a role string and a content string, both required; serializer()
 * returns a fixed serializer object.
 */
package com.alravia.common_ai.provider.impl.anthropic.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import unnamed.AnthropicMessageSerializer

@Serializable
data class AnthropicMessage(
    val role: String,
    val content: String
) {
    companion object {
        fun serializer(): KSerializer<AnthropicMessage> = AnthropicMessageSerializer
    }
}
