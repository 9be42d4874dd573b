/*
 * Defines the bodies of the license activation and deactivation calls and the replies each can
 * get. Requests and error replies carry their own serialization hooks. Each has a constructor
 * taking a bitmask of the fields present plus nullable values, and a companion writeSelf that
 * writes each field by element index, while serializer() returns a serializer object defined
 * elsewhere. Each reply type is a sealed interface with a success object and an error class
 * wrapping an enum code. The two error enums build their EnumSerializer lazily and share it with
 * the error class that encodes them.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.alravia.dbschema.sys.licensing.api_clients.activation.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException
import unnamed.ActivationRequestSerializer
import unnamed.DeactivationRequestSerializer
import unnamed.ErrorActivationResponseSerializer
import unnamed.ErrorDeactivationResponseSerializer

/** Body of the activation call: the key's id, this installation's profile id, the user and the key's security code. */
class ActivationRequest(val licenseKeyId: String, val profileId: String, val licenseUsername: String, val securityCode: String) {

    /**
     * Bit i of seen marks field i as present, and 15 sets bits 0 to 3, one per field. The check
     * runs inside also on the first argument, so a missing field raises throwMissingFieldException
     * before any !! can fail.
     */
    constructor(seen: Int, licenseKeyId: String?, profileId: String?, licenseUsername: String?, securityCode: String?, marker: SerializationConstructorMarker?) : this(
        licenseKeyId.also { if (seen and 15 != 15) throwMissingFieldException(seen, 15, ActivationRequestSerializer.descriptor) }!!,
        profileId!!, licenseUsername!!, securityCode!!
    )

    companion object {
        fun serializer(): KSerializer<ActivationRequest> = ActivationRequestSerializer

        // Element indices 0 to 3 match the bit positions the bitmask constructor checks; moving a
        // field means changing both.
        fun writeSelf(self: ActivationRequest, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeStringElement(descriptor, 0, self.licenseKeyId)
            output.encodeStringElement(descriptor, 1, self.profileId)
            output.encodeStringElement(descriptor, 2, self.licenseUsername)
            output.encodeStringElement(descriptor, 3, self.securityCode)
        }
    }
}

/**
 * Callers can cover both outcomes in an exhaustive when.
 */
sealed interface ActivationResponse

/** 201: the key is activated for this installation. */
object SuccessActivationResponse : ActivationResponse

/** 400: the server refused the activation. */
class ErrorActivationResponse(val errorCode: ActivationErrorCode) : ActivationResponse {

    /**
     * Mask 1 is bit 0, the only field, so the error code must be present.
     */
    constructor(seen: Int, errorCode: ActivationErrorCode?, marker: SerializationConstructorMarker?) : this(
        errorCode.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, ErrorActivationResponseSerializer.descriptor) }!!
    )

    override fun toString() = "ErrorActivationResponse(errorCode=$errorCode)"

    companion object {
        /**
         * Index 0 holds the serializer for element 0. The delegate comes from ActivationErrorCode,
         * so the enum serializer is built once, on first use, and shared.
         */
        val lazySerializers: Array<Lazy<KSerializer<ActivationErrorCode>>> = arrayOf(ActivationErrorCode.cachedSerializerDelegate())

        fun serializer(): KSerializer<ErrorActivationResponse> = ErrorActivationResponseSerializer

        fun writeSelf(self: ErrorActivationResponse, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeSerializableElement(descriptor, 0, lazySerializers[0].value, self.errorCode)
        }
    }
}

enum class ActivationErrorCode {
    LICENSE_KEY_NOT_FOUND,
    TOO_MANY_ACTIVATIONS;

    companion object {
        /**
         * The serial name and the entries fix which codes this serializer accepts.
         */
        private val serializer = lazy {
            EnumSerializer("com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationErrorCode", entries.toTypedArray())
        }

        fun cachedSerializerDelegate(): Lazy<KSerializer<ActivationErrorCode>> = serializer
    }
}

/** Body of the deactivation call. */
class DeactivationRequest(val licenseKeyId: String, val profileId: String, val securityCode: String) {

    /**
     * 7 sets bits 0 to 2, one per field, and is checked before the !! on the remaining values.
     */
    constructor(seen: Int, licenseKeyId: String?, profileId: String?, securityCode: String?, marker: SerializationConstructorMarker?) : this(
        licenseKeyId.also { if (seen and 7 != 7) throwMissingFieldException(seen, 7, DeactivationRequestSerializer.descriptor) }!!,
        profileId!!, securityCode!!
    )

    companion object {
        fun serializer(): KSerializer<DeactivationRequest> = DeactivationRequestSerializer

        // Indices 0 to 2 match the bits checked by the bitmask constructor.
        fun writeSelf(self: DeactivationRequest, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeStringElement(descriptor, 0, self.licenseKeyId)
            output.encodeStringElement(descriptor, 1, self.profileId)
            output.encodeStringElement(descriptor, 2, self.securityCode)
        }
    }
}

sealed interface DeactivationResponse

/** 204: the key is no longer activated for this installation. */
object SuccessDeactivationResponse : DeactivationResponse

/** 400: the server refused the deactivation. */
class ErrorDeactivationResponse(val errorCode: DeactivationErrorCode) : DeactivationResponse {

    /**
     * Mask 1 is bit 0, the error code, which must be present.
     */
    constructor(seen: Int, errorCode: DeactivationErrorCode?, marker: SerializationConstructorMarker?) : this(
        errorCode.also { if (seen and 1 != 1) throwMissingFieldException(seen, 1, ErrorDeactivationResponseSerializer.descriptor) }!!
    )

    override fun toString() = "ErrorDeactivationResponse(errorCode=$errorCode)"

    companion object {
        /**
         * Reads the enum's public lazySerializer directly; the value is still built once, on first
         * access.
         */
        val lazySerializers: Array<Lazy<KSerializer<DeactivationErrorCode>>> = arrayOf(DeactivationErrorCode.lazySerializer)

        fun serializer(): KSerializer<ErrorDeactivationResponse> = ErrorDeactivationResponseSerializer

        fun writeSelf(self: ErrorDeactivationResponse, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeSerializableElement(descriptor, 0, lazySerializers[0].value, self.errorCode)
        }
    }
}

enum class DeactivationErrorCode {
    LICENSE_KEY_NOT_FOUND,
    ACTIVATION_NOT_FOUND;

    companion object {
        val lazySerializer: Lazy<KSerializer<DeactivationErrorCode>> = lazy {
            EnumSerializer("com.alravia.dbschema.sys.licensing.api_clients.activation.model.DeactivationErrorCode", entries.toTypedArray())
        }
    }
}
