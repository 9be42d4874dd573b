/*
 * Models the JSON body of a streaming chat request: a stream flag, options holding an
 * include-usage flag, and a list of role/content messages. Writing runs through writeSelf, which
 * passes the options to StreamOptionsSerializer and the messages to the list serializer held in
 * childSerializers. Reading enters through the seen0 constructors, which check a bitmask of found
 * fields before building each object, and every field at all three levels is required.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.azure.openai.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.AzureMessageCompanion
import unnamed.AzureMessageSerializer
import unnamed.RequestSerializer
import unnamed.StreamOptionsCompanion
import unnamed.StreamOptionsSerializer

/**
 * The serializers write the snake_case JSON keys (stream_options, include_usage).
 */
@Serializable
data class AzureOpenAiRequest(
    val stream: Boolean,
    val streamOptions: AzureOpenAiStreamOptions,
    val messages: List<AzureMessage>
) {
    /**
     * Bit i of seen0 marks element i as read, and mask 7 needs all three, so seen0 = 5 (binary
     * 101, streamOptions absent) throws. The check sits in stream.also so that it runs before the
     * !! on the later arguments, giving a missing-field error rather than a NullPointerException.
     */
    constructor(seen0: Int, stream: Boolean, streamOptions: AzureOpenAiStreamOptions?, messages: List<AzureMessage>?,
                marker: SerializationConstructorMarker?) : this(
        stream.also { if (seen0 and 7 != 7) throwMissingFieldException(seen0, 7, RequestSerializer.descriptor) },
        streamOptions!!, messages!!)

    companion object {
        // Entries follow element order; writeSelf casts entry 2 to a list-of-AzureMessage
        // serializer, so reordering them would break that cast.
        val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { Boolean.serializer() }, lazy { StreamOptionsSerializer }, lazy { ListSerializer(AzureMessageSerializer) })

        fun serializer(): KSerializer<AzureOpenAiRequest> = RequestSerializer

        @Suppress("UNCHECKED_CAST")
        fun writeSelf(self: AzureOpenAiRequest, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // Indices 0 to 2 follow the primary constructor's property order.
            output.encodeBooleanElement(serialDesc, 0, self.stream)
            output.encodeSerializableElement(serialDesc, 1, StreamOptionsSerializer, self.streamOptions)
            output.encodeSerializableElement(serialDesc, 2, childSerializers[2].value as KSerializer<List<AzureMessage>>, self.messages)
        }
    }

    @Serializable
    data class AzureOpenAiStreamOptions(
        val includeUsage: Boolean
    ) {
        /**
         * Mask 1 requires includeUsage, so seen0 = 0 throws before the object exists.
         */
        constructor(seen0: Int, includeUsage: Boolean, marker: SerializationConstructorMarker?) : this(
            includeUsage.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, StreamOptionsSerializer.descriptor) })

        companion object {
            fun serializer(): KSerializer<AzureOpenAiStreamOptions> = StreamOptionsCompanion.serializer()

            fun write(self: AzureOpenAiStreamOptions, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeBooleanElement(serialDesc, 0, self.includeUsage)
            }
        }
    }

    @Serializable
    data class AzureMessage(
        val role: String,
        val content: String
    ) {
        /**
         * Mask 3 needs role and content; the check runs inside role.also, ahead of both !!.
         */
        constructor(seen0: Int, role: String?, content: String?, marker: SerializationConstructorMarker?) : this(
            role.also { if (seen0 and 3 != 3) throwMissingFieldException(seen0, 3, AzureMessageSerializer.descriptor) }!!,
            content!!)

        companion object {
            fun serializer(): KSerializer<AzureMessage> = AzureMessageCompanion.serializer()

            fun write(self: AzureMessage, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.role)
                output.encodeStringElement(serialDesc, 1, self.content)
            }
        }
    }
}
