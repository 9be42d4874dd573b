/*
 * Describes the JSON body of a Grok chat request and how kotlinx.serialization writes and rebuilds
 * it. GrokRequest holds the model, a stream flag, nested stream options, an ordered message list
 * and an optional reasoning effort. Its companion writes these fields as elements 0 to 4. The
 * extra constructor rebuilds an instance from decoded values and fails when a required field was
 * not seen. GrokMessage follows the same pattern with two required fields.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.grok.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.GrokMessageSerializer
import unnamed.GrokRequestSerializer
import unnamed.GrokStreamOptionsSerializer
import unnamed.serializer as grokRequestSerializer

@Serializable
data class GrokRequest (
    val model: String,
    val stream: Boolean,
    @SerialName("stream_options") val streamOptions: GrokStreamOptions,
    val messages: List<GrokMessage>,
    @SerialName("reasoning_effort") val reasoningEffort: String? = null
){
    /**
     * Bit n of seen0 marks element n as present, and mask 15 covers the four required elements 0
     * to 3. For example, seen0 = 7 (messages absent) gives 7 and 15 = 7, so the missing-field
     * exception is thrown before any !! runs.
     */
    constructor(seen0: Int, model: String?, stream: Boolean, streamOptions: GrokStreamOptions?, messages: List<GrokMessage>?,
                reasoningEffort: String?, marker: SerializationConstructorMarker?) : this(
        model.also { if (seen0 and 15 != 15) throwMissingFieldException(seen0, 15, GrokRequestSerializer.descriptor) }!!,
        stream, streamOptions!!, messages!!, reasoningEffort)

    companion object {
        // Serializers are kept per element index and created only on first use. writeSelf reads
        // entry 3, so the order must stay in step with the field order.
        private val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() }, lazy { Boolean.serializer() }, lazy { GrokStreamOptionsSerializer },
            lazy { ListSerializer(GrokMessageSerializer) }, lazy { String.serializer() })

        fun lazyChildSerializers(): Array<Lazy<KSerializer<*>>> = childSerializers

        fun serializer(): KSerializer<GrokRequest> = grokRequestSerializer()

        @Suppress("UNCHECKED_CAST")
        fun writeSelf(self: GrokRequest, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // Elements are written in index order 0 to 4, matching the descriptor the caller
            // passes in.
            output.encodeStringElement(serialDesc, 0, self.model)
            output.encodeBooleanElement(serialDesc, 1, self.stream)
            output.encodeSerializableElement(serialDesc, 2, GrokStreamOptionsSerializer, self.streamOptions)
            output.encodeSerializableElement(serialDesc, 3, childSerializers[3].value as KSerializer<List<GrokMessage>>, self.messages)
            // A null reasoningEffort is left out entirely unless the encoder is set to emit
            // defaults, so most requests omit reasoning_effort.
            if (output.shouldEncodeElementDefault(serialDesc, 4) || self.reasoningEffort != null)
                output.encodeNullableSerializableElement(serialDesc, 4, String.serializer(), self.reasoningEffort)
        }
    }

    @Serializable
    data class GrokStreamOptions (

        @SerialName("include_usage")
        val includeUsage: Boolean

    ) {
        companion object {
            fun serializer(): KSerializer<GrokStreamOptions> = GrokStreamOptionsSerializer
        }
    }

    @Serializable
    data class GrokMessage (
        val role: String,
        val content: String
    ) {
        /**
         * Mask 3 requires both role (bit 0) and content (bit 1), so seen0 = 1 throws because
         * content was not seen.
         */
        constructor(seen0: Int, role: String?, content: String?, marker: SerializationConstructorMarker?) : this(
            role.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, GrokMessageSerializer.descriptor) }!!,
            content!!)

        companion object {
            fun serializer(): KSerializer<GrokMessage> = GrokMessageSerializer

            fun writeSelf(self: GrokMessage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.role)
                output.encodeStringElement(serialDesc, 1, self.content)
            }
        }
    }
}
