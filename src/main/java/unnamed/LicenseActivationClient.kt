/*
 * Sends licence activation and deactivation requests and turns the HTTP replies into typed
 * responses. Each call builds a request from the licence id, the licence key code and a signature
 * from SignatureEncoder. It encodes the request as JSON with HttpClientFactory.json(), POSTs it to
 * the matching ActivationEndpoints URI and hands the reply to a private parser. The parsers map
 * the success status to a singleton success object and decode a 400 body into an error response.
 * Every other status goes to ResponseReader.throwUnexpected.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationRequest
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationResponse
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.DeactivationRequest
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.DeactivationResponse
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ErrorActivationResponse
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ErrorDeactivationResponse
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.SuccessActivationResponse
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.SuccessDeactivationResponse

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

import org.apache.hc.core5.http.ClassicHttpResponse
import org.apache.hc.core5.http.ContentType

object LicenseActivationClient {

    fun activate(
        licenseId: String,
        license: License,
        licenseKeyCode: String,
        name: String?,
    ): ActivationResponse {

        // licenseId is used only to derive the security code; the request carries license.id as
        // licenseKeyId and licenseKeyCode as profileId.
        val request = ActivationRequest(
            licenseKeyId = license.id,
            profileId = licenseKeyCode,
            licenseUsername = name.nameOrDefault(),
            securityCode = SignatureEncoder.computeSignature(licenseId)
        )

        return HttpClientFactory.json()
            .encodeToString(request)
            .let {
                // The built request is run with parseActivationResponse as its reply handler, so
                // all status handling stays in that method.
                ApiRequestBuilder(RequestMethod.POST, ActivationEndpoints.activationUri())
                    .setBody(it, ContentType.APPLICATION_JSON)
                    .build()
                    .execute((LicenseActivationClient::parseActivationResponse))
            }
    }

    fun deactivate(
        licenseId: String,
        license: License,
        licenseKeyCode: String
    ): DeactivationResponse {

        // Unlike activation, no username is sent; the key id, profile id and security code are
        // derived the same way.
        val request = DeactivationRequest(
            licenseKeyId = license.id,
            profileId = licenseKeyCode,
            securityCode = SignatureEncoder.computeSignature(licenseId)
        )

        return HttpClientFactory.json()
            .encodeToString(request)
            .let {
                ApiRequestBuilder(RequestMethod.POST, ActivationEndpoints.deactivationUri())
                    .setBody(it, ContentType.APPLICATION_JSON)
                    .build()
                    .execute(LicenseActivationClient::parseDeactivationResponse)
            }
    }

    /**
     * A null name is sent as the literal placeholder <<No Name>>, so licenseUsername is never
     * null.
     */
    private fun String?.nameOrDefault() = this ?: "<<No Name>>"

    /**
     * 201 returns the success object without reading any body. A 400 carries an error body, and a
     * body that does not decode as ErrorActivationResponse is rethrown with the raw text attached
     * for diagnosis.
     */
    private fun parseActivationResponse(reader: ResponseReader, response: ClassicHttpResponse) =
        when (response.code) {

            201 -> SuccessActivationResponse

            400 -> reader.readBody(response).let {
                try {
                    HttpClientFactory.json().decodeFromString<ErrorActivationResponse>(it)
                } catch (e: Exception) {
                    throw RuntimeException("failed to parse response body [${it}]", e)
                }
            }

            else -> reader.throwUnexpected()
        }

    /**
     * Same shape as parseActivationResponse, but success is 204 and the error body decodes as
     * ErrorDeactivationResponse.
     */
    private fun parseDeactivationResponse(reader: ResponseReader, response: ClassicHttpResponse) =
        when (response.code) {

            204 -> SuccessDeactivationResponse

            400 -> reader.readBody(response).let {
                try {
                    HttpClientFactory.json().decodeFromString<ErrorDeactivationResponse>(it)
                } catch (e: Exception) {
                    throw RuntimeException("failed to parse response body [${it}]", e)
                }
            }

            else -> reader.throwUnexpected()
        }
}
