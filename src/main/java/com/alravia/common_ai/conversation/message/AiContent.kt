package com.alravia.common_ai.conversation.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A wrapper for communication content. Can be text by now.
 */
@Serializable
sealed interface AiContent {
    /**
     * "TEXT" is the type discriminator written for this subtype in serialized output.
     */
    @Serializable
    @SerialName("TEXT")
    data class Text(val text : String) : AiContent
}
