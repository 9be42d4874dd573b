/*
 * Models a request body that holds a model name, a stream flag, a token limit, a list of messages
 * and optional thinking settings, and defines how the request and its nested thinking type are
 * read and written. Reading goes through a bitmask constructor that rejects input missing any
 * required field. Writing goes through the companion write functions, which emit fields in
 * declaration order and leave out null optional fields unless the encoder asks for defaults.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.anthropic.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.AnthropicMessageSerializer
import unnamed.AnthropicRequestCompanion
import unnamed.AnthropicRequestSerializer
import unnamed.AnthropicThinkingCompanion
import unnamed.AnthropicThinkingSerializer

@Serializable
data class AnthropicRequest(
    val model: String,
    val stream: Boolean,
    @SerialName("max_tokens")
    val maxTokens: Int,
    val messages: List<AnthropicMessage>,
    val thinking: AnthropicThinking? = null
) {
    /**
     * seen0 marks which elements were read, one bit per position; mask 15 covers model, stream,
     * max_tokens and messages, so seen0 = 7 (messages absent) gives 7 and 15 = 7, which throws,
     * while bit 16 for thinking is never checked.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(seen0: Int, model: String?, stream: Boolean, maxTokens: Int, messages: List<AnthropicMessage?>?,
                thinking: AnthropicThinking?, marker: SerializationConstructorMarker?) : this(
        model.also { if (seen0 and 15 != 15) throwMissingFieldException(seen0, 15, AnthropicRequestSerializer.descriptor) }!!,
        stream, maxTokens, messages as List<AnthropicMessage>, thinking)

    companion object {
        // Indexed by element position and built on first use; write reads slot 3 for the message
        // list and casts it to the list type.
        private val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { Boolean.serializer() }, lazy { Int.serializer() },
            lazy { ListSerializer(AnthropicMessageSerializer) }, lazy { AnthropicThinkingSerializer })

        fun childSerializers(): Array<Lazy<KSerializer<*>>> = childSerializers

        fun serializer(): KSerializer<AnthropicRequest> = AnthropicRequestCompanion.serializer()

        @Suppress("UNCHECKED_CAST")
        fun write(self: AnthropicRequest, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.model)
            output.encodeBooleanElement(serialDesc, 1, self.stream)
            output.encodeIntElement(serialDesc, 2, self.maxTokens)
            output.encodeSerializableElement(serialDesc, 3, childSerializers[3].value as KSerializer<List<AnthropicMessage>>, self.messages)
            // thinking is left out when null unless the encoder's format encodes defaults.
            if (output.shouldEncodeElementDefault(serialDesc, 4) || self.thinking != null)
                output.encodeNullableSerializableElement(serialDesc, 4, AnthropicThinkingSerializer, self.thinking)
        }
    }

    @Serializable
    data class AnthropicThinking(
        val type: String,
        @SerialName("budget_tokens")
        val budgetTokens: Int? = null
    ) {
        /**
         * Only bit 1, the type element, is required; a missing budget_tokens keeps its null value.
         */
        constructor(seen0: Int, type: String?, budgetTokens: Int?, marker: SerializationConstructorMarker?) : this(
            type.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, AnthropicThinkingSerializer.descriptor) }!!,
            budgetTokens)

        companion object {
            fun serializer(): KSerializer<AnthropicThinking> = AnthropicThinkingCompanion.serializer()

            fun `write$Self`(self: AnthropicThinking, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.type)
                if (output.shouldEncodeElementDefault(serialDesc, 1) || self.budgetTokens != null)
                    output.encodeNullableSerializableElement(serialDesc, 1, Int.serializer(), self.budgetTokens)
            }
        }
    }
}
