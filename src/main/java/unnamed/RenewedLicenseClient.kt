/*
 * Fetches renewed licence key text with a signed GET and reduces every reply to a String, where
 * empty means no renewal. A 200 body is trimmed and 204 gives an empty string. Any other status
 * passes a message with the code and body to logger.d and also returns an empty string.
 */
package unnamed

import org.apache.hc.core5.http.ClassicHttpResponse
import org.apache.logging.log4j.LogManager

class RenewedLicenseClient {
    companion object {
        /**
         * Stripping $Companion names the logger after RenewedLicenseClient itself.
         */
        private val logger = LogWrapper(
            LogManager.getLogger(RenewedLicenseClient.Companion::class.java.name.replace("\$Companion", ""))
        )

        private fun ResponseReader.renewalFailureMessage(response: ClassicHttpResponse) =
            "unexpected response code [${response.code}] when getting renewed license; " +
                "body=[${readBody(response)}]; will return empty string, indicating no renewed license is available"

        private fun parseRenewalResponse(reader: ResponseReader, response: ClassicHttpResponse): String =
            when (response.code) {
                200 -> reader.readBody(response).trim()
                204 -> ""  // license not available
                else -> run {
                    logger.d { reader.renewalFailureMessage(response) }
                    ""
                }
            }
    }

    fun renew(licenseId: String, license: License): String {

        // The URI carries license.id and a signature derived from licenseId.
        val uri = UrlBuilder.renewedLicenseUri(
            license.id,
            SignatureEncoder.computeSignature(licenseId)
        )

        return ApiRequestBuilder(RequestMethod.GET, uri).build()
            .execute(::parseRenewalResponse)
    }
}
