/*
 * Models one streamed chat-completion event: id, creation time, model name, a list of choices
 * (index, role/content message, finish reason) and optional token usage. The seen0 constructors
 * rebuild each level from a field bitmask, checking required fields first. The write$Self
 * functions emit elements by index, nesting choices through the list serializer from
 * childSerializers and messages through DeepSeekEventMessageSerializer. usage is the only optional
 * field, written only when set or when the encoder asks for defaults.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.deepseek.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.DeepSeekEventChoiceCompanion
import unnamed.DeepSeekEventChoiceSerializer
import unnamed.DeepSeekEventCompanion
import unnamed.DeepSeekEventMessageCompanion
import unnamed.DeepSeekEventMessageSerializer
import unnamed.DeepSeekEventSerializer
import unnamed.DeepSeekUsageSerializer

@Serializable
data class DeepSeekEvent(
    val id: String,
    val created: Long,
    val model: String,
    val choices: List<Choice>,
    val usage: DeepSeekUsage? = null
) {
    /**
     * Mask 15 covers bits 0 to 3 (id, created, model, choices); bit 4 for usage is not checked, so
     * seen0 = 15 passes without usage while seen0 = 14 (id absent) throws before id!! runs.
     */
    constructor(seen0: Int, id: String?, created: Long, model: String?, choices: List<Choice>?, usage: DeepSeekUsage?,
                marker: SerializationConstructorMarker?) : this(
        id.also { if (seen0 and 15 != 15) throwMissingFieldException(seen0, 15, DeepSeekEventSerializer.descriptor) }!!,
        created, model!!, choices!!, usage)

    companion object {
        // Kept in element order; write$Self reads entry 3 and casts it to a list-of-Choice
        // serializer, so moving entries would break that cast.
        private val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { Long.serializer() }, lazy { String.serializer() },
            lazy { ListSerializer(DeepSeekEventChoiceSerializer) }, lazy { DeepSeekUsageSerializer })

        // Returns the same array, not a copy, so callers share the lazily built serializers.
        fun getChildSerializers(): Array<Lazy<KSerializer<*>>> = childSerializers

        fun serializer(): KSerializer<DeepSeekEvent> = DeepSeekEventCompanion.serializer()

        @Suppress("UNCHECKED_CAST")
        fun `write$Self`(self: DeepSeekEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.id)
            output.encodeLongElement(serialDesc, 1, self.created)
            output.encodeStringElement(serialDesc, 2, self.model)
            output.encodeSerializableElement(serialDesc, 3, childSerializers[3].value as KSerializer<List<Choice>>, self.choices)
            // A null usage is skipped unless the encoder is set to encode defaults, while a
            // non-null usage is always written, so an event with usage = null normally has no
            // usage element.
            if (output.shouldEncodeElementDefault(serialDesc, 4) || self.usage != null)
                output.encodeNullableSerializableElement(serialDesc, 4, DeepSeekUsageSerializer, self.usage)
        }
    }

    @Serializable
    data class Choice(
        val index: Int,
        val message: Message,
        val finishReason: String
    ) {
        /**
         * Mask 7 requires index, message and finishReason, so a choice read without finishReason
         * throws.
         */
        constructor(seen0: Int, index: Int, message: Message?, finishReason: String?, marker: SerializationConstructorMarker?) : this(
            index.also { if (seen0 and 7 != 7) throwMissingFieldException(seen0, 7, DeepSeekEventChoiceSerializer.descriptor) },
            message!!, finishReason!!)

        companion object {
            fun serializer(): KSerializer<Choice> = DeepSeekEventChoiceCompanion.serializer()

            // The message goes straight to DeepSeekEventMessageSerializer, with no table lookup.
            fun `write$Self`(self: Choice, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeIntElement(serialDesc, 0, self.index)
                output.encodeSerializableElement(serialDesc, 1, DeepSeekEventMessageSerializer, self.message)
                output.encodeStringElement(serialDesc, 2, self.finishReason)
            }
        }
    }

    @Serializable
    data class Message(
        val role: String,
        val content: String
    ) {
        constructor(seen0: Int, role: String?, content: String?, marker: SerializationConstructorMarker?) : this(
            role.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, DeepSeekEventMessageSerializer.descriptor) }!!,
            content!!)

        companion object {
            fun serializer(): KSerializer<Message> = DeepSeekEventMessageCompanion.serializer()

            fun `write$Self`(self: Message, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.role)
                output.encodeStringElement(serialDesc, 1, self.content)
            }
        }
    }
}
