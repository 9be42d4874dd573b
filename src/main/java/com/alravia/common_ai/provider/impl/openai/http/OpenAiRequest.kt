/*
 * Describes a request made of a model name, stream and store flags, a list of role-tagged messages
 * built from typed text parts, and an optional temperature and reasoning effort. Each nested type
 * follows the same pattern. A constructor taking a seen-bitmask checks the required fields when
 * decoding, and a companion write emits fields in descriptor-index order. The two nullable
 * settings are written only when they are non-null or when the encoder asks for default values.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.openai.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.OpenAiContentCompanion
import unnamed.OpenAiContentSerializer
import unnamed.OpenAiMessageCompanion
import unnamed.OpenAiMessageSerializer
import unnamed.OpenAiRequestCompanion
import unnamed.OpenAiRequestSerializer

/**
 * Request DTOs for the OpenAI API.
 */
@Serializable
data class OpenAiRequest(
    val model: String,
    val stream: Boolean,
    val store: Boolean,
    val input: List<OpenAiMessage>,
    val temperature: Double? = null,
    val reasoningEffort: String? = null,
) {
    /**
     * Mask 15 covers bits 0 to 3 (model, stream, store, input), so the two optional fields need no
     * bit. For example, seen0 = 7 lacks input, and 7 and 15 = 7 throws. seen0 = 63 passes.
     */
    constructor(seen0: Int, model: String?, stream: Boolean, store: Boolean, input: List<OpenAiMessage>?, temperature: Double?,
                reasoningEffort: String?, marker: SerializationConstructorMarker?) : this(
        model.also { if (seen0 and 15 != 15) throwMissingFieldException(seen0, 15, OpenAiRequestSerializer.descriptor) }!!,
        stream, store, input!!, temperature, reasoningEffort)

    companion object {
        // Slots line up with element indices 0 to 5, and each serializer is built only on first
        // access. write reads slot 3 for the message list.
        private val cachedSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { Boolean.serializer() }, lazy { Boolean.serializer() },
            lazy { ListSerializer(OpenAiMessageSerializer) }, lazy { Double.serializer() }, lazy { String.serializer() })

        fun getCachedSerializers(): Array<Lazy<KSerializer<*>>> = cachedSerializers

        fun serializer(): KSerializer<OpenAiRequest> = OpenAiRequestCompanion(null).serializer()

        @Suppress("UNCHECKED_CAST")
        fun write(self: OpenAiRequest, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // Elements must be written with indices that match the descriptor. Required fields 0
            // to 3 are always emitted.
            output.encodeStringElement(serialDesc, 0, self.model)
            output.encodeBooleanElement(serialDesc, 1, self.stream)
            output.encodeBooleanElement(serialDesc, 2, self.store)
            output.encodeSerializableElement(serialDesc, 3, cachedSerializers[3].value as KSerializer<List<OpenAiMessage>>, self.input)
            // If temperature is null and the encoder skips defaults, the key is left out entirely.
            // A value such as 0.7 is written as a nullable double.
            if (output.shouldEncodeElementDefault(serialDesc, 4) || self.temperature != null)
                output.encodeNullableSerializableElement(serialDesc, 4, Double.serializer(), self.temperature)
            if (output.shouldEncodeElementDefault(serialDesc, 5) || self.reasoningEffort != null)
                output.encodeNullableSerializableElement(serialDesc, 5, String.serializer(), self.reasoningEffort)
        }
    }

    @Serializable
    data class OpenAiMessage(
        val role: String,
        val content: List<OpenAiContent>
    ) {
        /**
         * Mask 3 requires both role (bit 0) and content (bit 1). seen0 = 1 throws a missing-field
         * error before content!! is evaluated.
         */
        constructor(seen0: Int, role: String?, content: List<OpenAiContent>?, marker: SerializationConstructorMarker?) : this(
            role.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, OpenAiMessageSerializer.descriptor) }!!,
            content!!)

        companion object {
            private val cachedSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
                lazy { String.serializer() }, lazy { ListSerializer(OpenAiContentSerializer) })

            fun getCachedSerializers(): Array<Lazy<KSerializer<*>>> = cachedSerializers

            fun serializer(): KSerializer<OpenAiMessage> = OpenAiMessageCompanion(null).serializer()

            @Suppress("UNCHECKED_CAST")
            fun write(self: OpenAiMessage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.role)
                // Content parts go through the lazily cached list serializer in slot 1, so one
                // instance serves every call.
                output.encodeSerializableElement(serialDesc, 1, cachedSerializers[1].value as KSerializer<List<OpenAiContent>>, self.content)
            }
        }

        @Serializable
        data class OpenAiContent(
            val type: String,
            val text: String
        ) {
            /**
             * Both type and text are required. seen0 = 2 gives 2 and 3 = 2, so decoding fails with
             * an error naming OpenAiContentSerializer's descriptor.
             */
            constructor(seen0: Int, type: String?, text: String?, marker: SerializationConstructorMarker?) : this(
                type.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, OpenAiContentSerializer.descriptor) }!!,
                text!!)

            companion object {
                fun serializer(): KSerializer<OpenAiContent> = OpenAiContentCompanion(null).serializer()

                fun write(self: OpenAiContent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                    // Both fields are written as plain strings at indices 0 and 1. No nested
                    // serializer is needed, so this type keeps no serializer cache.
                    output.encodeStringElement(serialDesc, 0, self.type)
                    output.encodeStringElement(serialDesc, 1, self.text)
                }
            }
        }
    }
}
