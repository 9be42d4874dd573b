package com.alravia.common_ai.conversation.message

import kotlinx.serialization.Serializable

/**
 * content is serialized polymorphically, carrying its subtype's serial name.
 */
@Serializable
data class AiMessage(
    val role : AiRole,
    val content: AiContent,
)
