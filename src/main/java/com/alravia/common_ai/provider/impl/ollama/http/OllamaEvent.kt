/*
 * Decodes one line of Ollama's chat stream into a done flag and an optional message text. Both
 * have defaults, so a line with neither gives done false and a null message. Decoding and encoding
 * go through the companion serializers and the write methods.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.ollama.http

import unnamed.OllamaMessageSerializerCompanion
import unnamed.OllamaEventSerializerCompanion
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import unnamed.OllamaMessageSerializer

/**
 * One NDJSON line of Ollama's `/api/chat` stream.
 */
data class OllamaEvent(val done: Boolean = false, val message: OllamaMessage? = null) {
    /**
     * Ignores the mask, so no field is required and the values are taken as passed.
     */
    constructor(seen: Int, done: Boolean, message: OllamaMessage?, marker: SerializationConstructorMarker?) : this(done, message)

    companion object {
        fun serializer(): KSerializer<OllamaEvent> = OllamaEventSerializerCompanion.serializer()

        fun write(value: OllamaEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // done is always written as a boolean, while the message and its content are written
            // as nullable elements, so a null stays null.
            output.encodeBooleanElement(serialDesc, 0, value.done)
            output.encodeNullableSerializableElement(serialDesc, 1, OllamaMessageSerializer, value.message)
        }
    }

    data class OllamaMessage(val content: String? = null) {
        constructor(seen: Int, content: String?, marker: SerializationConstructorMarker?) : this(content)

        companion object {
            fun serializer(): KSerializer<OllamaMessage> = OllamaMessageSerializerCompanion.serializer()

            fun write(value: OllamaMessage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), value.content)
            }
        }
    }
}
