/*
 * Models the reply of the API-key poll as a sealed class whose lazily built SealedClassSerializer
 * picks the subclass from a tag. The UNAUTHENTICATED tag maps to a singleton with no fields. The
 * authenticated subclass carries the apiKey and has a bitmask constructor and writeSelf for that
 * single field.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.poll

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.AuthenticatedGetApiKeyResponseSerializer

/** The account server's answer to the e-mailed code, tagged AUTHENTICATED or UNAUTHENTICATED. */
sealed class GetApiKeyResponse {
    companion object {
        /**
         * Built on the first serializer() call and reused afterwards.
         */
        private val serializer = lazy {
            // The class and serializer arrays are parallel: entry i of one pairs with entry i of
            // the other, so a new subclass needs an entry in both.
            SealedClassSerializer(
                "com.alravia.dbschema.sys.licensing.api_clients.dbs_account.app_auth.poll.GetApiKeyResponse",
                GetApiKeyResponse::class,
                arrayOf(AuthenticatedGetApiKeyResponse::class, UnauthenticatedGetApiKeyResponse::class),
                arrayOf(AuthenticatedGetApiKeyResponseSerializer, ObjectSerializer("UNAUTHENTICATED", UnauthenticatedGetApiKeyResponse))
            )
        }

        fun serializer(): KSerializer<GetApiKeyResponse> = serializer.value
    }
}

class AuthenticatedGetApiKeyResponse(val apiKey: String) : GetApiKeyResponse() {

    /**
     * Mask 1 is bit 0, the apiKey; without it, throwMissingFieldException is raised.
     */
    constructor(seen: Int, apiKey: String?, marker: SerializationConstructorMarker?) : this(
        apiKey.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, AuthenticatedGetApiKeyResponseSerializer.descriptor) }!!
    )

    companion object {
        // Only the key is written; the tag comes from the sealed-class serializer around this one.
        fun writeSelf(self: AuthenticatedGetApiKeyResponse, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeStringElement(descriptor, 0, self.apiKey)
        }
    }
}

/** The code was wrong or has expired. */
object UnauthenticatedGetApiKeyResponse : GetApiKeyResponse()
