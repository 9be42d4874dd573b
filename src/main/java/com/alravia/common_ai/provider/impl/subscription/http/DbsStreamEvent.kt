/*
 * Decodes the subscription's answer stream one event at a time into six kinds. Delta carries a
 * text chunk and Error carries a message. Done and the three specific errors carry nothing, so
 * each of those four decodes to its single object. A serial name not registered in the companion's
 * serializer fails decoding.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.subscription.http

import unnamed.ErrorCompanion
import unnamed.StreamDeltaCompanion
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.ErrorSerializer
import unnamed.StreamDeltaSerializer

/**
 * One event of the subscription's answer stream, told apart by "@type".
 */
sealed interface DbsStreamEvent {
    companion object {
        /**
         * The two arrays pair up by position: the name "DONE" decodes to Done,
         * "ERROR_INVALID_MODEL" to ErrorInvalidModel, and so on. A new serializer is built on each
         * call.
         */
        fun serializer(): KSerializer<DbsStreamEvent> = SealedClassSerializer(
            "com.alravia.common_ai.provider.impl.subscription.http.DbsStreamEvent", DbsStreamEvent::class,
            arrayOf(Delta::class, Done::class, Error::class, ErrorInvalidModel::class, ErrorNoUsableLicense::class, ErrorRequestTooLarge::class),
            arrayOf(
                StreamDeltaSerializer, ObjectSerializer("DONE", Done), ErrorSerializer, ObjectSerializer("ERROR_INVALID_MODEL", ErrorInvalidModel),
                ObjectSerializer("ERROR_NO_USABLE_LICENSE", ErrorNoUsableLicense), ObjectSerializer("ERROR_REQUEST_TOO_LARGE", ErrorRequestTooLarge),
            ),
        )
    }

    data class Delta(val text: String) : DbsStreamEvent {
        /**
         * The text is required: bit 0 must be set, else a missing-field error is thrown before the
         * !!.
         */
        constructor(seen: Int, chunk: String?, marker: SerializationConstructorMarker?) :
            this(chunk.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, StreamDeltaSerializer.descriptor) }!!)

        companion object {
            fun serializer(): KSerializer<Delta> = StreamDeltaCompanion.serializer()

            fun `write$Self`(self: Delta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.text)
            }
        }
    }

    data class Error(val message: String) : DbsStreamEvent {
        /**
         * The message is required in the same way, with bit 0 as its only mask bit.
         */
        constructor(seen: Int, message: String?, marker: SerializationConstructorMarker?) :
            this(message.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, ErrorSerializer.descriptor) }!!)

        companion object {
            fun serializer(): KSerializer<Error> = ErrorCompanion.serializer()

            fun `write$Self`(self: Error, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.message)
            }
        }
    }

    /**
     * These objects carry no fields, so callers can compare them with == or match them with is.
     */
    data object Done : DbsStreamEvent

    data object ErrorInvalidModel : DbsStreamEvent

    data object ErrorNoUsableLicense : DbsStreamEvent

    data object ErrorRequestTooLarge : DbsStreamEvent
}
