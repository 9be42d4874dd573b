package com.alravia.dbschema.sys.licensing.api_clients.get_license.http_exchange

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import unnamed.GetLicenseResponseSerializer

/** The account server's answer to a licence download. */
sealed class GetLicenseResponse {
    companion object {
        private val serializer = lazy { GetLicenseResponseSerializer.INSTANCE.serializer() }

        fun serializer(): KSerializer<GetLicenseResponse> = serializer.value
    }
}

/** A single-seat licence key. */
class RegularLicenseResponse(val licenseKeyText: String) : GetLicenseResponse() {
    companion object {
        fun writeSelf(self: RegularLicenseResponse, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeStringElement(descriptor, 0, self.licenseKeyText)
        }
    }
}

/** A seat of a floating licence, leased under [flsLoanId]. */
class FloatingLicenseResponse(val flsLoanId: Long) : GetLicenseResponse() {
    companion object {
        fun writeSelf(self: FloatingLicenseResponse, output: CompositeEncoder, descriptor: SerialDescriptor) {
            output.encodeLongElement(descriptor, 0, self.flsLoanId)
        }
    }
}

/** The type tags name the refusals; the dialogs show their texts. */
object ErrorFlsFullResponse : GetLicenseResponse() {
    override fun toString() = "ERROR_FLS_FULL"
}

object ErrorNoLicenseAvailableResponse : GetLicenseResponse() {
    override fun toString() = "ERROR_NO_VALID_LICENSE_AVAILABLE"
}

object ErrorRegularLicenseTooManyActivations : GetLicenseResponse() {
    override fun toString() = "ERROR_REGULAR_LICENSE_TOO_MANY_ACTIVATIONS"
}
