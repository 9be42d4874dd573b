/*
 * Defines message content as a sealed interface whose only variant is Text, serialized under the
 * name "TEXT". The two companions return the serializers held in TextSerializer and
 * AiContentSerializerHolder.
 */
package com.alravia.common_ai.conversation.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import unnamed.AiContentSerializerHolder
import unnamed.TextSerializer

/**
 * A wrapper for communication content. Can be text by now.
 */
@Serializable
sealed interface AiContent {
    @Serializable
    @SerialName("TEXT")
    data class Text(val text : String) : AiContent {
        companion object {
            fun serializer(): KSerializer<Text> = TextSerializer
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun serializer(): KSerializer<AiContent> = AiContentSerializerHolder.INSTANCE.serializer() as KSerializer<AiContent>
    }
}
