/*
 * Builds an Ollama chat request in which model, messages and the stream flag are required, while
 * think and options are optional and default to null. The masked constructor rebuilds a request
 * from decoded values. The companion's write routine encodes it, taking element serializers from a
 * lazily built array indexed by element position. Optional fields that are null are left out of
 * the output unless the encoder asks for defaults.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.ollama.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.OllamaChatMessageSerializer
import unnamed.OllamaChatRequestSerializer
import unnamed.OllamaOptionsSerializer

@Serializable
data class OllamaChatRequest(
    val model: String,
    val messages: List<OllamaChatMessage>,
    val stream: Boolean,
    val think: Boolean? = null,
    val options: OllamaOptions? = null
    ) {
    /**
     * Mask 7 covers bits 0 to 2 (model, messages, stream); seen0 = 5 lacks bit 1, so 5 and 7 = 5
     * and decoding fails, while bits 3 and 4 may be unset, leaving think and options null.
     */
    constructor(seen0: Int, model: String?, messages: List<OllamaChatMessage>?, stream: Boolean, think: Boolean?,
                options: OllamaOptions?, marker: SerializationConstructorMarker?) : this(
        model.also { if (seen0 and 7 != 7) throwMissingFieldException(seen0, 7, OllamaChatRequestSerializer.descriptor) }!!,
        messages!!, stream, think, options)

    companion object {
        // One lazy serializer per element, in element order, so each is created only on first use;
        // write reads index 1 for the message list.
        private val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { ListSerializer(OllamaChatMessageSerializer) }, lazy { Boolean.serializer() },
            lazy { Boolean.serializer() }, lazy { OllamaOptionsSerializer })

        fun `access$childSerializers`(): Array<Lazy<KSerializer<*>>> = childSerializers

        fun serializer(): KSerializer<OllamaChatRequest> = OllamaChatRequestSerializer

        @Suppress("UNCHECKED_CAST")
        fun `write$Self$common_ai`(self: OllamaChatRequest, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.model)
            output.encodeSerializableElement(serialDesc, 1, childSerializers[1].value as KSerializer<List<OllamaChatMessage>>, self.messages)
            output.encodeBooleanElement(serialDesc, 2, self.stream)
            // Skipped when think is null and defaults are not requested, so the element is omitted
            // rather than written as null.
            if (output.shouldEncodeElementDefault(serialDesc, 3) || self.think != null)
                output.encodeNullableSerializableElement(serialDesc, 3, Boolean.serializer(), self.think)
            if (output.shouldEncodeElementDefault(serialDesc, 4) || self.options != null)
                output.encodeNullableSerializableElement(serialDesc, 4, OllamaOptionsSerializer, self.options)
        }
    }

    @Serializable
    data class OllamaOptions(val temperature: Double? = null) {
        /**
         * seen0 is ignored because temperature is optional, so a missing value simply stays null.
         */
        constructor(seen0: Int, temperature: Double?, marker: SerializationConstructorMarker?) : this(temperature)

        companion object {
            fun serializer(): KSerializer<OllamaOptions> = OllamaOptionsSerializer

            fun `write$Self$common_ai`(self: OllamaOptions, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                // With temperature null and defaults off, nothing is written, so the options
                // encode with no elements.
                if (output.shouldEncodeElementDefault(serialDesc, 0) || self.temperature != null)
                    output.encodeNullableSerializableElement(serialDesc, 0, Double.serializer(), self.temperature)
            }
        }
    }
}
