@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.ollama.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import unnamed.OllamaEventSerializerCompanion
import unnamed.OllamaMessageSerializer
import unnamed.OllamaMessageSerializerCompanion

/**
 * One NDJSON line of Ollama's chat stream; either element may be absent.
 */
@Serializable
data class OllamaEvent(
    val done: Boolean = false,
    val message: OllamaMessage? = null
) {
    constructor(seen0: Int, done: Boolean, message: OllamaMessage?, marker: SerializationConstructorMarker?) : this(
        if (seen0 and 1 == 0) false else done, message)

    companion object {
        fun serializer(): KSerializer<OllamaEvent> = OllamaEventSerializerCompanion.serializer()

        fun write(self: OllamaEvent, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            if (output.shouldEncodeElementDefault(serialDesc, 0) || self.done)
                output.encodeBooleanElement(serialDesc, 0, self.done)
            if (output.shouldEncodeElementDefault(serialDesc, 1) || self.message != null)
                output.encodeNullableSerializableElement(serialDesc, 1, OllamaMessageSerializer, self.message)
        }
    }

    @Serializable
    data class OllamaMessage(
        val content: String? = null
    ) {
        constructor(seen0: Int, content: String?, marker: SerializationConstructorMarker?) : this(content)

        companion object {
            fun serializer(): KSerializer<OllamaMessage> = OllamaMessageSerializerCompanion.serializer()

            fun write(self: OllamaMessage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.content != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.content)
            }
        }
    }
}
