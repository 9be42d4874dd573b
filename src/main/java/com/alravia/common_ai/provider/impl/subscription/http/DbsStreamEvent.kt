@file:Suppress("DEPRECATION_ERROR")

package com.alravia.common_ai.provider.impl.subscription.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.ErrorCompanion
import unnamed.ErrorSerializer
import unnamed.StreamDeltaCompanion
import unnamed.StreamDeltaSerializer

/**
 * One event of the subscription service's chat stream, told apart by its serial name in the
 * "@type" key.
 */
@Serializable
sealed class DbsStreamEvent {

    @Serializable
    @SerialName("DELTA")
    data class Delta(@SerialName("chunk") val text: String) : DbsStreamEvent() {
        constructor(seen0: Int, text: String?, marker: SerializationConstructorMarker?) : this(
            text.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, StreamDeltaSerializer.descriptor) }!!)

        companion object {
            fun serializer(): KSerializer<Delta> = StreamDeltaCompanion.serializer()

            fun `write$Self`(self: Delta, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.text)
            }
        }
    }

    @Serializable
    @SerialName("DONE")
    data object Done : DbsStreamEvent() {
        fun serializer(): KSerializer<Done> = ObjectSerializer("DONE", this)
    }

    @Serializable
    @SerialName("ERROR")
    data class Error(val message: String) : DbsStreamEvent() {
        constructor(seen0: Int, message: String?, marker: SerializationConstructorMarker?) : this(
            message.also { if (seen0 and 1 != 1) throwMissingFieldException(seen0, 1, ErrorSerializer.descriptor) }!!)

        companion object {
            fun serializer(): KSerializer<Error> = ErrorCompanion.serializer()

            fun `write$Self`(self: Error, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.message)
            }
        }
    }

    @Serializable
    @SerialName("ERROR_INVALID_MODEL")
    data object ErrorInvalidModel : DbsStreamEvent() {
        fun serializer(): KSerializer<ErrorInvalidModel> = ObjectSerializer("ERROR_INVALID_MODEL", this)
    }

    @Serializable
    @SerialName("ERROR_NO_USABLE_LICENSE")
    data object ErrorNoUsableLicense : DbsStreamEvent() {
        fun serializer(): KSerializer<ErrorNoUsableLicense> = ObjectSerializer("ERROR_NO_USABLE_LICENSE", this)
    }

    @Serializable
    @SerialName("ERROR_REQUEST_TOO_LARGE")
    data object ErrorRequestTooLarge : DbsStreamEvent() {
        fun serializer(): KSerializer<ErrorRequestTooLarge> = ObjectSerializer("ERROR_REQUEST_TOO_LARGE", this)
    }

    companion object {
        fun serializer(): KSerializer<DbsStreamEvent> = SealedClassSerializer(
            "com.alravia.common_ai.provider.impl.subscription.http.DbsStreamEvent",
            DbsStreamEvent::class,
            arrayOf(Delta::class, Done::class, Error::class, ErrorInvalidModel::class, ErrorNoUsableLicense::class, ErrorRequestTooLarge::class),
            arrayOf(StreamDeltaSerializer, Done.serializer(), ErrorSerializer,
                ErrorInvalidModel.serializer(), ErrorNoUsableLicense.serializer(), ErrorRequestTooLarge.serializer()))
    }
}
