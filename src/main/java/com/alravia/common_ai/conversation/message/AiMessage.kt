/*
 * Pairs a role with AiContent as a serializable message. The companion keeps lazily built element
 * serializers: index 0 is an enum serializer over the MessageRole values and index 1 is the
 * AiContent serializer. write encodes the role and the content at element indexes 0 and 1 of the
 * given descriptor. serializer() returns AiMessageSerializer.
 */
package com.alravia.common_ai.conversation.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.createSimpleEnumSerializer
import unnamed.AiMessageSerializer
import unnamed.MessageRole as AiRole

@Serializable
data class AiMessage(
    val role : AiRole,
    val content: AiContent,
) {
    companion object {
        /**
         * Each serializer is built on first access. The array order must match the element indexes
         * and casts used in write.
         */
        val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { createSimpleEnumSerializer("unnamed.MessageRole", AiRole.values()) },
            lazy { AiContent.serializer() })

        fun serializer(): KSerializer<AiMessage> = AiMessageSerializer

        @Suppress("UNCHECKED_CAST")
        fun write(self: AiMessage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // The unchecked casts hold only while index 0 stays the role serializer and index 1
            // the content serializer.
            output.encodeSerializableElement(serialDesc, 0, serializers[0].value as KSerializer<AiRole>, self.role)
            output.encodeSerializableElement(serialDesc, 1, serializers[1].value as KSerializer<AiContent>, self.content)
        }
    }
}
