/*
 * Models the exchange that asks the account server for a sign-in code. AppAuthRequest is written
 * as a single string element, email. The answer is read as an AppAuthResponse, whose sealed
 * serializer picks ErrorAppAuthResponse or SuccessAppAuthResponse by type tag. Each concrete class
 * pairs a decoding constructor with a writeSelf. The constructor checks a bit mask of the fields
 * that were read, and writeSelf encodes the class's one element at index 0.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.AppAuthRequestSerializer
import unnamed.ErrorAppAuthResponseSerializer
import unnamed.SuccessAppAuthResponseSerializer

/** Asks the account server to e-mail a sign-in code to [email]. */
class AppAuthRequest(val email: String) {

    /**
     * Bit 0 of seen records that email was read. If it is clear the constructor throws a
     * missing-field exception; otherwise the non-null assertion hands email on. For example, seen
     * = 0 throws and seen = 1 builds the request.
     */
    constructor(seen: Int, email: String?, marker: SerializationConstructorMarker?) : this(
        email.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, AppAuthRequestSerializer.descriptor) }!!
    )

    companion object {
        // Always returns the one shared AppAuthRequestSerializer object.
        fun serializer(): KSerializer<AppAuthRequest> = AppAuthRequestSerializer

        fun writeSelf(self: AppAuthRequest, output: CompositeEncoder, descriptor: SerialDescriptor) {
            // The email goes out as element 0 of the structure the caller has already opened on
            // output.
            output.encodeStringElement(descriptor, 0, self.email)
        }
    }
}

/** The account server's answer to an [AppAuthRequest], tagged SUCCESS or ERROR. */
sealed class AppAuthResponse {
    companion object {
        /**
         * Built on the first call to serializer() and reused after that. The class array and the
         * serializer array are matched by position, so their orders must stay aligned.
         */
        private val serializer = lazy {
            SealedClassSerializer(
                "com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.request.AppAuthResponse",
                AppAuthResponse::class,
                arrayOf(ErrorAppAuthResponse::class, SuccessAppAuthResponse::class),
                arrayOf(ErrorAppAuthResponseSerializer, SuccessAppAuthResponseSerializer)
            )
        }

        fun serializer(): KSerializer<AppAuthResponse> = serializer.value
    }
}

/** The code was sent; [id] names the sign-in request. */
class SuccessAppAuthResponse(val id: Long) : AppAuthResponse() {

    /**
     * The same bit 0 check guards id. Because id is a primitive Long, no null assertion follows.
     */
    constructor(seen: Int, id: Long, marker: SerializationConstructorMarker?) : this(
        id.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, SuccessAppAuthResponseSerializer.descriptor) }
    )

    companion object {
        fun writeSelf(self: SuccessAppAuthResponse, output: CompositeEncoder, descriptor: SerialDescriptor) {
            // The id goes out as the long element 0.
            output.encodeLongElement(descriptor, 0, self.id)
        }
    }
}

/**
 * The server's refusal, carrying its message text.
 */
class ErrorAppAuthResponse(val message: String) : AppAuthResponse() {

    /**
     * Same check as the request: seen = 0 throws, and seen = 1 passes the message on through the
     * non-null assertion.
     */
    constructor(seen: Int, message: String?, marker: SerializationConstructorMarker?) : this(
        message.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, ErrorAppAuthResponseSerializer.descriptor) }!!
    )

    companion object {
        fun writeSelf(self: ErrorAppAuthResponse, output: CompositeEncoder, descriptor: SerialDescriptor) {
            // The message goes out as string element 0.
            output.encodeStringElement(descriptor, 0, self.message)
        }
    }
}
